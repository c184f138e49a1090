/*
 * Stops PlayerService on every broadcast it receives; which broadcasts arrive depends on how it is
 * registered. Any exception from stopService is swallowed.
 */
package br.com.cyroto.rcappmundo.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.cyroto.rcappmundo.base.servico.PlayerService;

public class MyPhoneReceiver extends BroadcastReceiver {

    public MyPhoneReceiver()
    {
        super();
    }

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			Intent playerService = new Intent(context,PlayerService.class);
			context.stopService(playerService);
		}
		catch(Exception ex){}
	}
}
