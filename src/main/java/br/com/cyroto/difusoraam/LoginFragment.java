/*
 * Decides between the chat and a sign-up form. onCreate opens ChatFragment at once when the
 * listener saved in RCAppApplication has an email. Otherwise a tap on the button sends the four
 * fields through Downloader.sendSignup on a worker thread. The result is handled on the UI thread:
 * the listener is stored and the chat opened, or a toast is shown.
 */
package br.com.cyroto.difusoraam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

/**
 * Signs the listener up for the chat, then opens ChatFragment. A listener already saved goes
 * straight to the chat.
 */
public class LoginFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String email = RCAppApplication.getInstance().getUserDetails().getEmail();
		if (email != null && email.compareTo("") != 0) {
			openChat();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		// Final so the click listener reads the fields' text as it stands when tapped.
		final EditText nome = (EditText) rootView.findViewById(R.id.login_nome);
		final EditText email = (EditText) rootView.findViewById(R.id.login_email);
		final EditText ddd = (EditText) rootView.findViewById(R.id.login_ddd);
		final EditText celular = (EditText) rootView.findViewById(R.id.login_celular);

		Button btnLogin = (Button) rootView.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final User user = new User();
				// Values are trimmed, so " ana " is sent and stored as "ana".
				user.setNome(nome.getText().toString().trim());
				user.setEmail(email.getText().toString().trim());
				user.setDdd(ddd.getText().toString().trim());
				user.setCelular(celular.getText().toString().trim());

				// The sign-up goes to the network off the UI thread; its answer comes back to it.
				new Thread() {
					@Override
					public void run() {
						// The last two arguments are always empty strings, and only the returned
						// boolean steers the outcome.
						final boolean cadastrado = Downloader.sendSignup(user.getNome(), user.getEmail(),
								user.getDdd(), user.getCelular(), "", "");
						// The toast and the transaction need the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cadastrado) {
									// Stored only on success, with put before save, and read back
									// in onCreate by getUserDetails.
									RCAppApplication.getInstance().putUserDetails(user);
									RCAppApplication.getInstance().saveUserDetails();
									openChat();
								} else {
									// On failure nothing is stored, and the fields keep their
									// text.
									Toast.makeText(getActivity(), "Não foi possível cadastrar. Preencha nome e e-mail.",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}
		});

		return rootView;
	}

	private void openChat() {
		// Swaps the content of frame_container, this fragment included, for a new ChatFragment
		// tagged "content".
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, new ChatFragment(), "content").commit();
	}
}
