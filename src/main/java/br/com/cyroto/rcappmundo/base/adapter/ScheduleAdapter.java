/*
 * List adapter for a program schedule that shows each Schedule's name, start and end time in one
 * shared layout. Rows alternate between two view types by position parity. The ListView therefore
 * recycles views only within even or only within odd rows, and odd rows get an extra tinted
 * overlay. Each row has a share button that opens a text chooser and a favourite toggle. The
 * toggle writes the change through SharedPrefs and marks every list entry with the same id before
 * redrawing.
 */
package br.com.cyroto.rcappmundo.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.util.SharedPrefs;
import br.com.cyroto.rcappmundo.base.util.SmarterLog;
import br.com.cyroto.rcappmundo.base.util.Tools;
import br.com.cyroto.tradicao.R;

import java.util.ArrayList;

public class ScheduleAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater inflater;
	private final ArrayList<Schedule> itens;

	public ScheduleAdapter(Context context, ArrayList<Schedule> itens) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
        this.itens = itens;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Schedule getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the schedule's own id, so a program that appears more than once shares the same
		// item id.
		return itens.get(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// Parity only selects the background tint; e.g. position 5 gives type 1 and position 4
		// gives type 0.
		return position % 2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Schedule schedule = getItem(position);

		int itemType = getItemViewType( position );

		// Reuse checks only for null, which works because the ListView hands back views of the
		// same type and both types use the same layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_listview, parent, false);
			holder = new ViewHolder();
			holder.nomePrograma = (TextView)convertView.findViewById(R.id.nome_programa);
			holder.horaInicio = (TextView)convertView.findViewById(R.id.hora_inicio);
			holder.horaFinal = (TextView)convertView.findViewById(R.id.hora_final);
			holder.share = (ImageButton)convertView.findViewById(R.id.share);
			holder.fav = (ToggleButton)convertView.findViewById(R.id.fav);
			holder.evenColorView = (LinearLayout)convertView.findViewById(R.id.even);
			holder.textContainer = convertView.findViewById(R.id.txtContainer);
			holder.oddColorView = (LinearLayout)convertView.findViewById(R.id.odd);
			
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.nomePrograma.setText(schedule.getNomePrograma().toUpperCase());
		holder.horaInicio.setText(schedule.getHoraInicio());
		holder.horaFinal.setText(schedule.getHoraFinal());
		// Listeners are reattached on every bind so they capture this row's schedule rather than
		// the one the recycled view showed before.
		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.setType("text/plain");
				// The message combines the program name with the string resource app_name.
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "Estou ouvindo " + schedule.getNomePrograma() + " na " + context.getString(com.orm.R.string.app_name) );
				context.startActivity(Intent.createChooser(sharingIntent,"Compartilhe usando"));
			}
		});
		holder.fav.setChecked( schedule.isFavoritado() );
		
		holder.textContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// Reads the toggle's new checked state to decide between adding and removing the
		// favourite.
		holder.fav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SmarterLog.i("favorite -> click listener");
				ToggleButton tg = (ToggleButton)v;
				if( tg.isChecked() ) {
					SharedPrefs.addFavorite(context, schedule.getId() );
					schedule.setFavoritado(true);
					SmarterLog.i("favoritado: id = " + schedule.getId() );
					// The same program can occur in several entries, so every entry with a
					// matching id gets the new flag; the redraw then updates all their toggles.
					for( Schedule s : itens ) {
						if( s.getId() == schedule.getId() ) {
							s.setFavoritado(true);
						}
					}
					notifyDataSetChanged();
				} else {
					SharedPrefs.removeFavorite(context, schedule.getId() );
					schedule.setFavoritado(false);
					SmarterLog.i("desfavoritado: id = " + schedule.getId() );
					for( Schedule s : itens ) {
						if( s.getId() == schedule.getId() ) {
							s.setFavoritado(false);
						}
					}
					notifyDataSetChanged();
				}
			}
		});

        // 51 of 255 is about 20% opacity for the background.
        holder.oddColorView.getBackground().setAlpha(51);
		
		// Only type 1 rows show the overlay, and at 30% opacity; type 0 rows never receive a view
		// from a type 1 row, so they keep the layout's own visibility.
		if( itemType == 1 ) {
 			holder.evenColorView.setVisibility( View.VISIBLE );
			Tools.ViewHelper.setAlphaForView( holder.evenColorView, 0.3f );
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView nomePrograma;
		public TextView horaInicio;
		public TextView horaFinal;
		public ImageButton share;
		public ToggleButton fav;
		public LinearLayout evenColorView;
		public View textContainer;
		public LinearLayout oddColorView;
	}

}
