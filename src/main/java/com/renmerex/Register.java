/*
 * Collects the sign-up form, prefilling name, city, postal code and email from values saved under
 * fb_ keys in the default preferences. Tapping salva checks, in order, that the passwords match,
 * that the privacy box is ticked, that a profile and the required fields are filled, and that the
 * device is connected; the first failure shows an error dialog. Only then does the register task
 * post the form and the stored coordinates to the server's api/register.php. A reply other than
 * "0" is kept as the referer, the email and a hashed password are saved, and Login is opened.
 */
package com.renmerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Register extends Activity {

			EditText nome;
			EditText citta;
			EditText cap;
			EditText email;
			EditText password;
			EditText conferma_password;
			EditText referral;
			Spinner tipologia_utente;
			
			CheckBox privacy;
			TextView salva;
			
			Context context;
			SharedPreferences preference;
			ProgressBar loading;
			
			/**
			 * Raw server reply shared between the task's phases: cleared before the request,
			 * filled in the background and read on the UI thread. Null means no reply was read.
			 */
			String totale;
			
			protected void onCreate(Bundle savedInstanceState) {
			    super.onCreate(savedInstanceState);	
			    setContentView(R.layout.register);
			    
			    overridePendingTransition(R.anim.intent_in, R.anim.intent_out);
			    
			    context = this;
			    preference = PreferenceManager.getDefaultSharedPreferences(this);
			    
			    loading = (ProgressBar) findViewById(R.id.loading);
			    nome = (EditText) findViewById(R.id.nome);
			    // Each field is prefilled only when its stored value is non-empty; the password,
			    // confirmation and referral fields always start blank.
			    if(!preference.getString("fb_nome", "").equals("")){nome.setText(preference.getString("fb_nome", ""));}
			    citta = (EditText) findViewById(R.id.citta);
			    if(!preference.getString("fb_citta", "").equals("")){citta.setText(preference.getString("fb_citta", ""));}
			    cap = (EditText) findViewById(R.id.cap);
			    if(!preference.getString("fb_cap", "").equals("")){cap.setText(preference.getString("fb_cap", ""));}
			    email = (EditText) findViewById(R.id.email);
			    if(!preference.getString("fb_email", "").equals("")){email.setText(preference.getString("fb_email", ""));}
			    password = (EditText) findViewById(R.id.password);
			    conferma_password = (EditText) findViewById(R.id.conferma_password);
			    referral = (EditText) findViewById(R.id.referral);
			    tipologia_utente = (Spinner) findViewById(R.id.tipologia_utente);
			    // The first entry is a prompt, not a profile. Validation rejects it by comparing
			    // the selected label, and the label text itself is what gets sent to the server.
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, new String[]{getString(R.string.seleziona_profilo),getString(R.string.org_animali),getString(R.string.dog_sitter),getString(R.string.canile),getString(R.string.struttura_animali),getString(R.string.utente_privato),getString(R.string.veterinario)});
		        tipologia_utente.setAdapter(adapter);
		        privacy = (CheckBox) findViewById(R.id.privacy);
		        
			    salva = (TextView) findViewById(R.id.salva);
			    salva.setOnClickListener(new View.OnClickListener() {
					
					// Only name, postal code, city and email must be non-empty; the two password
					// fields need only match each other.
					public void onClick(View v) {
						// prima controllo se le password corrispondono
						if(password.getText().toString().equals(conferma_password.getText().toString())) {
							
							// poi controllo se la privacy è sbloccata
							if(privacy.isChecked()) {
								
								// poi controllo di avere compilato tutto
								if(!tipologia_utente.getSelectedItem().toString().equals(getString(R.string.seleziona_profilo)) && !nome.getText().toString().equals("") && !cap.getText().toString().equals("") && !citta.getText().toString().equals("") && !email.getText().toString().equals("")) {
									//controllo di essere online
									if(isOnline()) {
										// The progress bar stays visible until onPostExecute hides
										// it, whatever the outcome.
										loading.setVisibility(View.VISIBLE);
										new register().execute();
									}
									else {
										// Each failure branch shows a titled dialog with no
										// buttons added.
										AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);
										  miaAlert.setTitle(getString(R.string.errore));
										  miaAlert.setMessage(getString(R.string.devi_online));
										  final AlertDialog alert = miaAlert.create();
										  alert.show();
									}
								}
								else {
									AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);
									  miaAlert.setTitle(getString(R.string.errore));
									  miaAlert.setMessage(getString(R.string.compila_dati));
									  final AlertDialog alert = miaAlert.create();
									  alert.show();
								}
							}
							else {
								AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);
								  miaAlert.setTitle(getString(R.string.errore));
								  miaAlert.setMessage(getString(R.string.privacy));
								  final AlertDialog alert = miaAlert.create();
								  alert.show();
							}
						}
						else {
							AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);
							  miaAlert.setTitle(getString(R.string.errore));
							  miaAlert.setMessage(getString(R.string.pass_uguali));
							  final AlertDialog alert = miaAlert.create();
							  alert.show();
						}
					}
				});
			    
				
				
			    }
			/**
			 * Returns true only when an active network exists and reports itself connected; it
			 * does not check that the server is reachable.
			 */
			public boolean isOnline() {
			    ConnectivityManager cm =
			        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo netInfo = cm.getActiveNetworkInfo();
			    if (netInfo == null) {
			      return false;
			    }
			    return netInfo.isConnected();
			  }
			
			/**
			 * Back always returns to Login and closes this screen instead of returning to whatever
			 * screen was below it.
			 */
			public void onBackPressed() {
				Intent intent = new Intent(this,Login.class);
				startActivity(intent);
				finish();
			}
			
			private class register extends AsyncTask<Void, Integer, Void>{
				 @Override
				 protected void onPreExecute(){
					 // Reset so that a reply from an earlier attempt cannot be mistaken for this
					 // attempt's result.
					 totale = null;
				 }
				 @Override
				 protected Void doInBackground(Void... arg) {
					 
					 HttpClient httpclient = new DefaultHttpClient();

				        // specify the URL you want to post to
				        HttpPost httppost = new HttpPost(getString(R.string.url)+"api/register.php");
			                  

				           // Any ClientProtocolException or IOException is swallowed below and
				           // leaves totale null, which onPostExecute reports as being offline.
				           try {
				               // add your data
				               List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
				               nameValuePairs.add(new BasicNameValuePair("nome", nome.getText().toString()));
				               nameValuePairs.add(new BasicNameValuePair("citta", citta.getText().toString()));
				               nameValuePairs.add(new BasicNameValuePair("cap", cap.getText().toString()));
				               nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
				               // The plaintext password is sent Base64-encoded with the DEFAULT
				               // flag, which appends a line break. This differs from the SHA-256
				               // form stored locally after success.
				               String base64_password = Base64.encodeToString(password.getText().toString().getBytes("UTF-8"), Base64.DEFAULT);
				               nameValuePairs.add(new BasicNameValuePair("password", base64_password));
				               nameValuePairs.add(new BasicNameValuePair("tipologia_utente", tipologia_utente.getSelectedItem().toString()));
				               nameValuePairs.add(new BasicNameValuePair("referral", referral.getText().toString()));
				               nameValuePairs.add(new BasicNameValuePair("fb_id", preference.getString("fb_id", "")));
				               nameValuePairs.add(new BasicNameValuePair("fb_token", preference.getString("fb_token", "")));
				               // Sent as "lat,lon"; when Loading stored nothing, this becomes just
				               // ",".
				               nameValuePairs.add(new BasicNameValuePair("mynewlatlon", preference.getString("latitudine", "")+","+ preference.getString("longitudine", "")));
				               
				               httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				               // execute HTTP post request
				               HttpResponse response = httpclient.execute(httppost);
				               HttpEntity ht = response.getEntity();
				                 
				                 BufferedHttpEntity buf = new BufferedHttpEntity(ht);
				                 
				                 InputStream is = buf.getContent();
				                 
				                 // The reader uses the platform default charset, and readLine
				                 // drops line breaks, so a multi-line reply is joined into one
				                 // string.
				                 BufferedReader r = new BufferedReader(new InputStreamReader(is));
				                 
				                 StringBuilder total = new StringBuilder();
				                 String line;
				                 while ((line = r.readLine()) != null) {
				                     total.append(line);
				                 }
				                 totale =  total.toString();


				           } catch (ClientProtocolException e) {
				           } catch (IOException e) {
				           }

				        return null;
				 }
				 protected void onPostExecute(Void result) {
					 
					 // Example: a reply of "0" shows the fill-in-data message and no reply shows
					 // the offline message. Any other text, including an empty body, counts as
					 // success.
					 if (totale == null || totale.equals("0")) {
						 AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);
							  miaAlert.setTitle(getString(R.string.errore));
							  miaAlert.setMessage(getString(totale == null ? R.string.devi_online : R.string.compila_dati));
							  final AlertDialog alert = miaAlert.create();
							  
							  loading.setVisibility(View.GONE);
							  alert.show();
					 }
					 else {
						 // Logs the email together with the server reply at error level.
						 Log.e("REGISTRAZIONE", email.getText().toString() + " " + totale);
						 preference.edit().putString("email", email.getText().toString()).commit();
						 try {
							 // Stores the SHA-256 digest of the UTF-8 password, Base64-encoded
							 // without line wrapping, rather than the plaintext.
							 preference.edit().putString("password", Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getText().toString().getBytes("UTF-8")), Base64.NO_WRAP)).commit();
						 } catch (Exception e) {
							 // A missing SHA-256 algorithm or UTF-8 charset becomes an unchecked
							 // exception thrown on the UI thread.
							 throw new RuntimeException(e);
						 }
						 // The reply text itself is kept as the referer value, and registrazione
						 // set to "si" marks sign-up as done.
						 preference.edit().putString("referer", totale).commit();
						 preference.edit().putString("registrazione", "si").commit();
						 
						loading.setVisibility(View.GONE);							  
						
						Intent intent = new Intent(Register.this,Login.class);
						startActivity(intent);
						finish();
					 }
				 }
				}
			

			/**
			 * Reports screen start to analytics, paired with activityStop in onStop.
			 */
			public void onStart() {
			    super.onStart();
			    EasyTracker.getInstance().activityStart(this);
			}

			public void onStop() {
			    super.onStop();
			    EasyTracker.getInstance().activityStop(this);
			}
			
			
	}
