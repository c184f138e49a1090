/*
 * Sets the page address to the radio's Facebook link before WebFragment's onCreate runs.
 */
package br.com.cyroto.tradicao;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
        super.onCreate(savedInstanceState);
    }
}
