/*
 * Builds the page address from the about URL resource plus getCorApp, and sets it before
 * WebFragment's onCreate runs.
 */
package br.com.cyroto.tradicao;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        url = getString(R.string.aboutURL)
            + RCAppApplication.getInstance().getRadioDetails().getCorApp();

        super.onCreate(savedInstanceState);
    }
}
