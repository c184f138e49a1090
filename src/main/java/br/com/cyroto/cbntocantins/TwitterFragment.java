/*
 * Opens the radio's Twitter page in the inherited web fragment; url is set before super.onCreate,
 * so it is ready while the parent's onCreate runs.
 */
package br.com.cyroto.cbntocantins;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class TwitterFragment extends WebFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        url = RCAppApplication.getInstance().getRadioDetails().getTwitter();

        super.onCreate(savedInstanceState);
    }
}
