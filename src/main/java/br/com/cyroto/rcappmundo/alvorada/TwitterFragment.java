/*
 * Points the inherited WebFragment at the radio's Twitter address: url comes from the shared Radio
 * details and is set before the base onCreate runs.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;

public class TwitterFragment extends WebFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Radio radio = RCAppApplication.getInstance().getRadioDetails();
        url = radio.getTwitter();

        super.onCreate(savedInstanceState);
    }
}
