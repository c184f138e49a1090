/*
 * Lists today's programs. It shows the current date and weekday, then keeps the cached Radio's
 * schedule entries whose weekday and date match today. It marks every entry as a favourite or not
 * from SharedPrefs and hands the kept entries to ScheduleAdapter. An empty schedule, or no match,
 * shows the emptyList view instead. A SmallPlayerFragment is added as a child only when there is
 * no saved state.
 */
package br.com.cyroto.radioclube;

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
 * Fragment de programação.
 * 
 */
public class ScheduleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_schedule, container,
				false);
		Context context = rootView.getContext();
		
		// Schedule dates are compared as strings in this dd/MM/yyyy form, so schedule.getData()
		// must use the same pattern to ever match.
		final DateFormat dfData = new SimpleDateFormat("dd/MM/yyyy");
		final Date date = new Date();

		final TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
		txtData.setText(dfData.format(date));
		
		TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);
		// Formats the full weekday name in the default locale, then upper-cases it.
		txtDiaSemana.setText(new SimpleDateFormat("EEEE").format(date).toUpperCase());

		if (context != null) {
			RCAppApplication app = RCAppApplication.getInstance();
			Radio radio = app.getRadioDetails();
			ArrayList<Schedule> programacao = radio.getProgramacao();
			
			ArrayList<Integer> favorites = SharedPrefs.getFavorites(context);
			
			boolean available = (programacao != null && !programacao.isEmpty());

			if (available) {
				ArrayList<Schedule> programacaoDia = new ArrayList<Schedule>();

				for (Schedule schedule : programacao) {
					// Date.getDay numbers the days from 0 for Sunday to 6 for Saturday, so
					// getDiaSemana must use the same numbering. For example, an undated entry with
					// diaSemana 3 is shown on any Wednesday.
					int diaAtual = date.getDay();  
					Date dataDeHoje = new Date();
					String dtHj = dfData.format(dataDeHoje);
					
					SmarterLog.i("Schedule weekday: " + diaAtual);
					SmarterLog.i("Data de hoje: " + dtHj);
					SmarterLog.i("Data do web: " + schedule.getData());
					
					String dtWeb = schedule.getData();
					
					if (dtWeb == null) {
						// Programa sem data específica: considera a data de hoje
						dtWeb = dtHj;
					}
					
					// An entry with a date is kept only when its weekday and its formatted date
					// both match today. An undated entry matches on its weekday alone.
					if (diaAtual == schedule.getDiaSemana() && dtHj.equals(dtWeb)) {
						programacaoDia.add(schedule);
					}
					
					// Flags are set on every entry, including those not shown, directly on the
					// Schedule objects in the cached Radio. When favorites is null, existing flags
					// stay as they are.
					if (favorites != null) {
						if (favorites.contains(schedule.getId())) {
							schedule.setFavoritado(true);
						} else {							
							schedule.setFavoritado(false);
						}
					}
				}
				
				if (programacaoDia.size() != 0) {
					SmarterLog.i("Programação do Dia Size: " + programacaoDia.size());
	
					ListView listView = (ListView) rootView
							.findViewById(R.id.schedule_listview);
					ScheduleAdapter adapter = new ScheduleAdapter(context,
							programacaoDia);
	
					listView.setAdapter(adapter);
				} else {
					View emptyView = rootView.findViewById(R.id.emptyList);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				View emptyView = rootView.findViewById(R.id.emptyList);
				emptyView.setVisibility(View.VISIBLE);
			}
		}

		// On recreation the fragment manager restores the child itself, so adding one again would
		// stack a second small player.
		if (savedInstanceState == null) {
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
