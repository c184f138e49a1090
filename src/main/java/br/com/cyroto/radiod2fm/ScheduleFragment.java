/*
 * Shows today's date and weekday, then the radio's programme entries whose weekday and date match
 * today, with each entry's favourite flag set from the stored favourite ids. Matching entries go
 * to a ScheduleAdapter list. With no schedule or no match, the emptyList view is shown instead. A
 * SmallPlayerFragment is added as a child into small_player_container the first time the view is
 * created.
 */
package br.com.cyroto.radiod2fm;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ScheduleAdapter;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.SharedPrefs;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScheduleFragment extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public ScheduleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_schedule, container, false);
        final Context context = rootView.getContext();
        // The same day/month/year pattern formats the header and is compared against the
        // schedule's date strings.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
        txtData.setText(df.format(today));
        TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);
        DateFormat dfSemana = new SimpleDateFormat("EEEE");
        // Full weekday name in the default locale, upper-cased.
        txtDiaSemana.setText(dfSemana.format(today).toUpperCase());
        if (context!= null) {
            Radio radio = RCAppApplication.getInstance().getRadioDetails();
            ArrayList<Schedule> programacao = radio.getProgramacao();
            // The ids of favourite schedule entries stored in shared preferences.
            ArrayList<Integer> favoritos = SharedPrefs.getFavorites(context);
            if (programacao != null) {
                ArrayList<Schedule> programacaoDoDia = new ArrayList<Schedule>();
                for (Schedule schedule : programacao) {
                    // Date.getDay gives 0 for Sunday through 6 for Saturday, so getDiaSemana must
                    // use the same numbering to match.
                    int dayOfTheWeek = today.getDay();
                    Date now = new Date();
                    String dataDeHoje = df.format(now);
                    SmarterLog.i("Schedule weekday: " + dayOfTheWeek);
                    SmarterLog.i("Data de hoje: " + dataDeHoje);
                    SmarterLog.i("Data do web: " + schedule.getData());
                    // An entry without a date is treated as dated today, so only its weekday has
                    // to match.
                    String dataDoWeb = schedule.getData() != null ? schedule.getData() : dataDeHoje;
                    if (dayOfTheWeek == schedule.getDiaSemana() && dataDeHoje.equals(dataDoWeb))
                        programacaoDoDia.add(schedule);
                    // Favourite flags are set on every entry, not only on today's. When no
                    // favourites list exists, the flags stay as they were.
                    if (favoritos != null) {
                        if (favoritos.contains(schedule.getId()))
                            schedule.setFavoritado(true);
                        else
                            schedule.setFavoritado(false);
                    }
                }
                // Today's entries go to the list, otherwise the emptyList placeholder is made
                // visible.
                if (programacaoDoDia.size() != 0) {
                    SmarterLog.i("Programação do Dia Size: " + programacaoDoDia.size());
                    ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDoDia);
                    ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                    listView.setAdapter(adapter);
                } else
                    rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            }
        }
        // On re-creation the child fragment manager restores the existing small player, so it is
        // added only when there is no saved state.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction()
                .add(R.id.small_player_container, new SmallPlayerFragment(), "small_player").commit();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
