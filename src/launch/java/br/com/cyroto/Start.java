package br.com.cyroto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioapi.RadioApiStub;

/**
 * Starts one app as its launcher does, against the web service stand-in, and shows its main
 * screen: its texts on the console and a picture of it in target/APP.png. Not a test: run it with
 * mvn -B test -Dtest=Start -Dapp=tradicao (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String app = System.getProperty("app", "tradicao");
        RadioApiStub.start();

        Activity main = AppRun.start(app).get();

        // The main screen's downloads run on threads of their own and end on the main looper.
        TextView programme = (TextView) main.findViewById(br.com.cyroto.tradicao.R.id.txtRadio);
        AppRun.idleUntil(() -> programme.getText().length() > 0);

        System.out.println("== " + app + ": " + main.getClass().getName() + ", radio "
                + RCAppApplication.getInstance().getRadioDetails().getNomeFantasia());
        printTexts(main.getWindow().getDecorView());

        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/" + app + ".png";
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture of the screen: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
