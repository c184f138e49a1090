/*
 * Lists today's entries from the shared Radio's schedule, shows today's date and upper-cased
 * weekday name, and hosts a SmallPlayerFragment as a child in the footer container. While scanning
 * the schedule it also sets each entry's favourite flag from the ids saved in SharedPrefs. When
 * the schedule is null or no entry matches today, the emptyList view is made visible instead of
 * filling the list.
 */
package br.com.cyroto.rcappmundo.alvorada;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_schedule, container, false);
		Context context = rootView.getContext();

		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();

		TextView txtData = (TextView) rootView.findViewById(R.id.txtData);
		txtData.setText(df.format(date));

		TextView txtDiaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);
		// The weekday name comes from the default locale and is upper-cased for display.
		txtDiaSemana.setText(new SimpleDateFormat("EEEE").format(date).toUpperCase());

		if (context != null) {
			Radio radio = RCAppApplication.getInstance().getRadioDetails();
			ArrayList<Schedule> programacao = radio.getProgramacao();
			ArrayList<Integer> favorites = SharedPrefs.getFavorites(context);

			if (programacao != null) {

				ArrayList<Schedule> programacaoDia = new ArrayList<Schedule>();

				for (Schedule schedule : programacao) {

					// Date.getDay counts Sunday as 0 through Saturday as 6, so getDiaSemana must
					// use the same numbering to match.
					int weekday = date.getDay();

					Date dataDeHoje = new Date();
					String dtHj = df.format(dataDeHoje);

					SmarterLog.i("Schedule weekday: " + weekday);
					SmarterLog.i("Data de hoje: " + dtHj);
					SmarterLog.i("Data do web: " + schedule.getData());

					String dtWeb = schedule.getData();
					// An entry with no date counts as dated today, so it matches on its weekday
					// every week; diaSemana 1 with a null date is listed on every Monday, while an
					// entry carrying another day's date is not.
					if (dtWeb == null) {
						dtWeb = dtHj;
					}

					if (weekday == schedule.getDiaSemana()) {
						if (dtHj.equals(dtWeb)) {
							programacaoDia.add(schedule);
						}
					}

					// Every entry gets its favourite flag, not only today's; with no favourites
					// list the flags are left as they were.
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
					ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);
					ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
					listView.setAdapter(adapter);
				} else {
					rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
				}

			} else {
				rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
			}
		}

		// On recreation the child fragment manager restores the small player itself; adding it
		// again would put a second one in the container.
		if (savedInstanceState == null) {
			getChildFragmentManager()
					.beginTransaction()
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
