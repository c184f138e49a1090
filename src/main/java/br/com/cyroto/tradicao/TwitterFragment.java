/*
 * Loads the radio's Twitter address in a WebFragment, setting the inherited url before the base
 * onCreate runs.
 */
package br.com.cyroto.tradicao;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class TwitterFragment extends WebFragment {
    @Override
    public void onCreate (Bundle savedInstanceState){
        url = RCAppApplication.getInstance().getRadioDetails().getTwitter();
        super.onCreate(savedInstanceState);

    }
}
