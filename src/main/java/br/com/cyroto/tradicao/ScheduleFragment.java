/*
 * Lists today's entries from the radio's stored schedule, with today's date and upper-case weekday
 * name in the header, and embeds a SmallPlayerFragment. Entries are filtered by weekday and date,
 * marked against the favorites saved in SharedPrefs and handed to a ScheduleAdapter. When the
 * schedule is missing or nothing matches, the emptyList view is shown instead.
 */
package br.com.cyroto.tradicao;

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

public class ScheduleFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_schedule, container, false);
		final Context context = rootView.getContext();

		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		Date hoje = new Date();
		TextView data = (TextView) rootView.findViewById(R.id.txtData);
		data.setText(df.format(hoje));

		TextView diaSemana = (TextView) rootView.findViewById(R.id.txtDiaSemana);
        // EEEE gives the full weekday name in the default locale, which is then upper-cased.
        SimpleDateFormat sdfDiaSemana = new SimpleDateFormat("EEEE");

        diaSemana.setText(sdfDiaSemana.format(hoje).toUpperCase());

		if(context != null)
		{
			Radio radio = RCAppApplication.getInstance().getRadioDetails();
			ArrayList<Schedule> programacao = radio.getProgramacao();
			ArrayList<Integer> favoritos = SharedPrefs.getFavorites(context);


			if (programacao != null)
			{
				ArrayList<Schedule> programacaoDia = new ArrayList<>();

				for (Schedule p : programacao)
				{
					// Date.getDay counts from 0 for Sunday to 6 for Saturday, so getDiaSemana must
					// use the same numbering to match.
					int weekDay = hoje.getDay();
					Date dataDeHoje = new Date();
					String dtHj = df.format(dataDeHoje);

					SmarterLog.i("Schedule weekday: " + weekDay);
					SmarterLog.i("Data de hoje: " + dtHj);

					SmarterLog.i("Data do web: " + p.getData());
					String dtWeb = p.getData();
					// An entry without a date counts as today's and is kept on weekday alone; for
					// example, diaSemana 3 with no date is shown on every Wednesday.
					if(dtWeb == null)
						dtWeb = dtHj;


					// Caso o dia da semana também seja o mesmo que eu quero mostrar
					if (weekDay == p.getDiaSemana() && dtHj.equals(dtWeb))
					{
						programacaoDia.add(p);
					}
					// Favorite flags are set on every entry, not only on today's; with no saved
					// favorites the flags are left as they were.
					if(favoritos!=null){
						if (favoritos.contains(p.getId())){
							p.setFavoritado(true);
						}else{
							p.setFavoritado(false);
						}
					}
				}
				if(programacaoDia.size() != 0){
					SmarterLog.i("Programação do Dia Size: " + programacaoDia.size());

					// Cria o adaptador passando a programação filtrada pro dia atual
					ScheduleAdapter adapter = new ScheduleAdapter(context, programacaoDia);

					ListView listView = (ListView) rootView.findViewById(R.id.schedule_listview);
					listView.setAdapter(adapter);
				}
				else{
					rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
				}
			}
			else{
				rootView.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
			}


		}

		// Adiciona o fragmento do small player
		if (savedInstanceState == null) {
			// Runs only on first creation: after recreation the child fragment manager restores
			// the small player itself, so adding it again would create a second copy.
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
