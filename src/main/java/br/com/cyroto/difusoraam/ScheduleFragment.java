/*
 * Shows today's date and weekday name, lists the radio's schedule entries for today, then embeds a
 * SmallPlayerFragment below. Entries come from the application's Radio details. An entry is kept
 * when its weekday matches today's and its date string matches today's, and every entry's favorite
 * flag is set from the ids stored in SharedPrefs. When nothing matches, or there is no schedule,
 * the emptyList view is shown instead of the list.
 */
package br.com.cyroto.difusoraam;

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

/**
 * Tela de programas
 */
public class ScheduleFragment extends Fragment {

	public ScheduleFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.activity_schedule, container, false);
		Context context = rootView.getContext();
		
		// The same dd/MM/yyyy pattern formats the string compared against each entry's date, so
		// entry dates must use this format to match.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		
		TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
		txtData.setText(dateFormat.format(date));
		
		TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);
		// EEEE gives the full weekday name in the device's default locale, shown upper-cased.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); 
		String dayOfTheWeek = simpleDateformat.format(date); 
		txtDiaSemana.setText(dayOfTheWeek.toUpperCase());
		
		if(context != null) {
			
            Radio radio = RCAppApplication.getInstance().getRadioDetails();
	    	ArrayList<Schedule> programacao = radio.getProgramacao();
	    	ArrayList<Integer> favorites = SharedPrefs.getFavorites(context);
	    	
	            
				if(programacao != null){
					ArrayList<Schedule> programacaoDia = new ArrayList<Schedule>();
					// Date.getDay counts 0 for Sunday through 6 for Saturday; getDiaSemana must
					// use the same numbering to match.
					for (Schedule schedule : programacao) {
						// Pegar o dia do programações
						int weekDay = date.getDay();
						
						Date dataDeHoje = new Date();
						String dtHj = dateFormat.format(dataDeHoje);
						
						SmarterLog.i("Schedule weekday: " + weekDay);
						SmarterLog.i("Data de hoje: "+dtHj);
						SmarterLog.i("Data do web: "+schedule.getData());
						
						// Example: on a Monday getDay is 1, so an entry with getDiaSemana 1 and a
						// null date or a date equal to today's dd/MM/yyyy string is kept.
						String dtWeb = schedule.getData();
						// An entry with no date counts as dated today, so only its weekday
						// decides.
						if(dtWeb == null)
						dtWeb=  dtHj;
						
						// if any programa in this iteration is equals with this weekday add it to  daily programs
						if(weekDay == schedule.getDiaSemana() &&  dtHj.equals(dtWeb)) {
							programacaoDia.add(schedule);
						}
						
						// Flags are set on every entry, not only today's, and left untouched when
						// no favorites are stored.
						if(favorites != null){
							if(favorites.contains(schedule.getId()))
								schedule.setFavoritado(true);
							else
								schedule.setFavoritado(false);
						}
					}
					
					if(programacaoDia.size() != 0) {
						SmarterLog.i("Programação do Dia Size: "+programacaoDia.size());
						 
						ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);
						ListView schedulesView = 	(ListView) rootView.findViewById(R.id.schedule_listview);
						schedulesView.setAdapter(adapter);		
					} else {
						rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
					}
				} else {
					rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
				}
		}
		
		// Player
		if (savedInstanceState == null) {
            // Adding the player only on first creation avoids a second copy after recreation, when
            // the child fragment manager restores the one tagged small_player.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.small_player_container, new SmallPlayerFragment(), "small_player")
                    .commit();
        }
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
