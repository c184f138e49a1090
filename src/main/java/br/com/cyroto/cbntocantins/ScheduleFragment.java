/*
 * Shows today's date, the weekday name and the programme list filtered to today, with a compact
 * player fragment below. The schedule comes from the Radio stored in the application. Each entry's
 * favourite flag is set from the ids kept in SharedPrefs before the day's entries go to a
 * ScheduleAdapter; when nothing matches, or there is no schedule, the emptyList view is shown
 * instead.
 */
package br.com.cyroto.cbntocantins;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_schedule, container, false);

        Context context = rootView.getContext();

        // Both formats use the device's default locale, and the weekday name is upper-cased for
        // display.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
        txtData.setText(dateFormat.format(date));

        TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);

        SimpleDateFormat dia = new SimpleDateFormat("EEEE");
        txtDiaSemana.setText(dia.format(date).toUpperCase());


        if (context != null) {
            RCAppApplication app = RCAppApplication.getInstance();

            Radio radio = app.getRadioDetails();
            ArrayList<Schedule> programacao = radio.getProgramacao();
            ArrayList<Integer> favorites = SharedPrefs.getFavorites(context);

            if(programacao != null) {
                ArrayList<Schedule> programacaoDoDia = new ArrayList<Schedule>();

                // Every entry, kept or not, gets its favourite flag updated, but only when the
                // favourites list is non-null; a null list leaves the earlier flags as they were.
                for (Schedule s : programacao) {

                    int weekday = date.getDay();
                    Date dataDeHoje = new Date();
                    String dtHj  = dateFormat.format(dataDeHoje);

                    SmarterLog.i("Schedule weekday: "+weekday);
                    SmarterLog.i("Data de hoje: "+dtHj);
                    SmarterLog.i("Data do web: "+s.getData());



                    String dtWeb = s.getData();

                    // An entry with no date is treated as dated today, so only its weekday has to
                    // match.
                    if(dtWeb == null){
                        dtWeb = dtHj;
                    }

                    // Date.getDay counts 0 for Sunday up to 6 for Saturday, so getDiaSemana must
                    // use the same numbering. On a Wednesday getDay is 3: an entry with diaSemana
                    // 3 and today's date or no date is kept, while one with diaSemana 3 and
                    // yesterday's date is dropped.
                    if(weekday == s.getDiaSemana() && dtHj.equals(dtWeb)){
                        programacaoDoDia.add(s);
                    }

                    if(favorites != null){
                        if(favorites.contains(s.getId())){
                            s.setFavoritado(true);
                        }else
                            s.setFavoritado(false);
                    }
                }

                if(programacaoDoDia.size() != 0) {
                    SmarterLog.i("Programação do Dia Size: " + programacaoDoDia.size());
                    ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDoDia);
                    ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
                    listView.setAdapter(adapter);
                }else {
                    rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
                }
            }else {
                rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            }
        }

        // On recreation the child fragment manager restores the small player itself, so it is
        // added only on a fresh start, which avoids a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
                    .commit();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }



}
