/*
 * Shows and edits the user's profile on a server that answers in XML. On start it calls
 * getprofile.aspx with the Username and Password kept in the "MyPrefs" preferences, and fills the
 * form from the first <data> element of the reply. The menu save action and the PIN radio group
 * both send every form field plus the stored PIN status to setprofile.aspx. Save replies come back
 * through a Handler, while PIN replies are parsed directly in the callback. Replies pass through
 * the responseMobile field and the static profile strings, and every tag is read with getValue.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfile extends AppCompatActivity {
	EditText etUsername,etName,etNumber,etEmail,etCompanyName,etCity,etPostalCode,etAddress;
	LinearLayout ll_security_pin;
	RadioGroup rgType;
	RadioButton rbOn,rbOff;
	SharedPreferences SharedPrefs;
	/**
	 * These are static, so the values outlive the activity instance; parseResult overwrites them
	 * only on a Success reply, and the load callback reads strstatus to decide whether to toast
	 * the raw reply.
	 */
	static String Username="",CustName="",Id="",Email="",Mobile="",Company="",City="",PostalCode="",Address="",strstatus="";
	CustomProgress customProgress;
	 private ProgressBar mProgressBar;
	private static final String TAG = Rechargehistory.class.getSimpleName();
	/**
	 * Holds the last setprofile reply body; the save and PIN callbacks write it, and the handler
	 * and parseResult2 then read it, so each reader assumes it was just set.
	 */
	String responseMobile="";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Edit Profile");

		customProgress=CustomProgress.getInstance();
		etUsername=(EditText) findViewById(R.id.etUsername);
		etName=(EditText) findViewById(R.id.etName);
		etNumber=(EditText) findViewById(R.id.etNumber);
		etEmail=(EditText) findViewById(R.id.etEmail);
		etCompanyName=(EditText) findViewById(R.id.etCompanyName);
		etCity=(EditText) findViewById(R.id.etCity);
		etPostalCode=(EditText) findViewById(R.id.etPostalCode);
		etAddress=(EditText) findViewById(R.id.etAddress);
		rbOn=(RadioButton) findViewById(R.id.rbOn);
		rbOff=(RadioButton) findViewById(R.id.rbOff);
		rgType=(RadioGroup) findViewById(R.id.rgType);
		// Holds the login credentials (Username, Password) and the pinsecurity flag that every
		// request here reads.
		SharedPrefs = getSharedPreferences("MyPrefs", this.MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// The profile load starts before the radio state is set; its reply arrives asynchronously
		// and only touches the text fields.
		getsearch();
		// A missing pinsecurity key yields the default "null", which is not "on", so OFF is
		// checked.
		if("on".equalsIgnoreCase(SharedPrefs.getString("pinsecurity","null"))){
			rbOn.setChecked(true);
		}else{
			rbOff.setChecked(true);
		}
		// The listener is registered after the initial setChecked call, so restoring the saved
		// state on start sends nothing to the server; only a user change triggers a request.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) findViewById(checkedId);
				// The branch depends on the button's visible label, so only labels exactly "OFF"
				// or "ON" do anything. The preference is committed before the URL is built, which
				// is why PinStatus at the end of the query carries the new value.
				if(rb.getText().equals("OFF")){
					SharedPreferences.Editor editor = SharedPrefs.edit();
					editor.putString("pinsecurity","off");
					editor.commit();
					try {
						// This blocking progress is hidden again in parseResult2 or in onError.
						customProgress.showProgress(EditProfile.this, getString(R.string.title_pleasewait), false);
						mobile_recharge3("off", clsVariables.DomailUrl(getApplicationContext()) +"setprofile.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") +"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&circlecode=12"+"&Username1="+URLEncoder.encode(etUsername.getText().toString(), "UTF-8")+"&CustName="+URLEncoder.encode(etName.getText().toString(), "UTF-8")+"&Email="+URLEncoder.encode(etEmail.getText().toString(), "UTF-8")+"&Company="+URLEncoder.encode(etCompanyName.getText().toString(), "UTF-8")+"&City="+URLEncoder.encode(etCity.getText().toString(), "UTF-8")+"&PostalCode="+URLEncoder.encode(etPostalCode.getText().toString(), "UTF-8")+"&Address="+URLEncoder.encode(etAddress.getText().toString(), "UTF-8")+"&PinStatus="+URLEncoder.encode(SharedPrefs.getString("pinsecurity","null"), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (rb.getText().equals("ON")){
					SharedPreferences.Editor editor = SharedPrefs.edit();
					editor.putString("pinsecurity","on");
					editor.commit();
					try {
						customProgress.showProgress(EditProfile.this, getString(R.string.title_pleasewait), false);
						mobile_recharge3("on", clsVariables.DomailUrl(getApplicationContext()) +"setprofile.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") +"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&circlecode=12"+"&Username1="+URLEncoder.encode(etUsername.getText().toString(), "UTF-8")+"&CustName="+URLEncoder.encode(etName.getText().toString(), "UTF-8")+"&Email="+URLEncoder.encode(etEmail.getText().toString(), "UTF-8")+"&Company="+URLEncoder.encode(etCompanyName.getText().toString(), "UTF-8")+"&City="+URLEncoder.encode(etCity.getText().toString(), "UTF-8")+"&PostalCode="+URLEncoder.encode(etPostalCode.getText().toString(), "UTF-8")+"&Address="+URLEncoder.encode(etAddress.getText().toString(), "UTF-8")+"&PinStatus="+URLEncoder.encode(SharedPrefs.getString("pinsecurity","null"), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * Loads the profile by building getprofile.aspx with the URL-encoded stored credentials,
	 * running it through WebService, and handing the reply to parseResult. Any reply whose parsed
	 * status is not "Success" is also shown raw as a toast, besides any dialog parseResult shows.
	 */
	private void getsearch() {
		String FEED_URL = null;
		try {
			FEED_URL = clsVariables.DomailUrl(getApplicationContext()) +"getprofile.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") +"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		new WebService(EditProfile.this, FEED_URL, new OnTaskDoneListener() {
			@Override
			public void onTaskDone(String responseData) {
				parseResult(responseData);
				// strstatus is the static field set by parseResult; when the reply has no <data>
				// element it is not updated and keeps its previous value.
				if (!strstatus.equals("Success")){
					Toast.makeText(EditProfile.this, responseData, Toast.LENGTH_SHORT).show();
				}
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				Toast.makeText(EditProfile.this,"Error",Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
			}
		}).execute();
		// The bar is shown after execute is called, and both callbacks hide it again.
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Joins all lines of the stream with no separator, e.g. "a\nb" becomes "ab", then closes the
	 * stream.
	 */
	String streamToString(InputStream stream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		String line;
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}

		if (stream != null) {
			stream.close();
		}
		return result;

	}
	/**
	 * Reads the first <data> element of the XML reply. Status "Success" copies each profile tag
	 * into the static strings and the form; any other status shows message in a dialog. Parse
	 * errors and missing tags are only printed and leave the form as it was.
	 */
	private void parseResult(String result) {
		try {
			System.out.println("OUTPUT:.........." + result);
			try
			{
				DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
				DocumentBuilder db= dbf.newDocumentBuilder();
				// The string is turned back into bytes so the parser can read it as a stream.
				Document doc= db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
				doc.getDocumentElement().normalize();
				NodeList listOfPersons= doc.getElementsByTagName("data");
				if (listOfPersons.getLength()>0) {
					Node firstPersonNode= listOfPersons.item(0);
					Element firstPersonElement= (Element)firstPersonNode;

					strstatus=getValue("status",firstPersonElement);
					String strmessage=getValue("message",firstPersonElement);
					if(strstatus.equals("Success")) {
						Username=getValue("Username",firstPersonElement);
						CustName=getValue("CustName",firstPersonElement);
						Id=getValue("Id",firstPersonElement);
						Email=getValue("Email",firstPersonElement);
						Mobile=getValue("Mobile",firstPersonElement);
						Company=getValue("Company",firstPersonElement);
						City=getValue("City",firstPersonElement);
						PostalCode=getValue("PostalCode",firstPersonElement);
						Address=getValue("Address",firstPersonElement);
						etEmail.setText(Email);
						etUsername.setText(Username);
						etNumber.setText(Mobile);
						etName.setText(CustName);
						etCompanyName.setText(Company);
						etCity.setText(City);
						etPostalCode.setText(PostalCode);
						etAddress.setText(Address);

					} else{
						showCustomDialog(strmessage);
					}
				}
			}catch(Exception ex){ex.printStackTrace();}

		}
		catch(Exception e)
		{

			e.printStackTrace();
		}
	}
	/**
	 * Returns the text of the first child of the first descendant named tag, e.g.
	 * "<City>abc</City>" gives "abc" and "<City/>" gives "". When no such tag exists, item(0) is
	 * null and the call throws, so callers rely on their catch blocks.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodeList.item(0);
		String OperatorRef="";
		if (node!=null){
			OperatorRef=nodeList.item(0).getNodeValue();
		}
		return (OperatorRef);
	}

	private void showCustomDialog(String messagetxt) {
		// The content view is passed only so the inflated layout gets parent layout parameters;
		// with attachToRoot false, the dialog holds the view, not the activity.
		ViewGroup viewGroup = findViewById(android.R.id.content);

		//then we will inflate the custom alert dialog xml that we created
		View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

		TextView tvDialogText =  dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(messagetxt);

		Button buttonOk =  dialogView.findViewById(R.id.buttonOk);

		//setting the view of the builder to our custom view that we already inflated
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);

		//finally creating the alert dialog and displaying it
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// The listener is set after show, but the button lives inside the dialog view, so it still
		// dismisses this dialog.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editprofilemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item closes the screen, and mybutton saves the form.
		switch(item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			case R.id.mybutton:
				// The progress stays up until the handler or onError hides it.
				customProgress.showProgress(EditProfile.this, getString(R.string.title_pleasewait), false);
				// The URL is built and the request is started off the main thread; the reply
				// returns through handler.
				new Thread(new Runnable() {
					public void run() {
						try {
							mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) +"setprofile.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") +"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&circlecode=12"+"&Username1="+URLEncoder.encode(etUsername.getText().toString(), "UTF-8")+"&CustName="+URLEncoder.encode(etName.getText().toString(), "UTF-8")+"&Email="+URLEncoder.encode(etEmail.getText().toString(), "UTF-8")+"&Company="+URLEncoder.encode(etCompanyName.getText().toString(), "UTF-8")+"&City="+URLEncoder.encode(etCity.getText().toString(), "UTF-8")+"&PostalCode="+URLEncoder.encode(etPostalCode.getText().toString(), "UTF-8")+"&Address="+URLEncoder.encode(etAddress.getText().toString(), "UTF-8")+"&PinStatus="+URLEncoder.encode(SharedPrefs.getString("pinsecurity","null"), "UTF-8"));
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}).start();
				return true;
			default:
				return super.onOptionsItemSelected(item);

		}

	}


	/**
	 * Runs setprofile.aspx, stores the reply in responseMobile, then signals handler with what 0.
	 * If starting the request throws, the exception message goes into responseMobile instead;
	 * handler then fails to parse that text and its catch shows the parser's message.
	 */
	private void mobile_recharge2(String myurl) {
		try {
		new WebService(EditProfile.this, myurl, new OnTaskDoneListener() {
			@Override
			public void onTaskDone(String responseData) {
				responseMobile=responseData;
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onError() {
				Toast.makeText(EditProfile.this,"Error",Toast.LENGTH_SHORT).show();
				customProgress.hideProgress();
			}
		}).execute();
		} catch (Exception ex) {
			responseMobile=ex.getMessage();
		handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Processes save replies on the thread the Handler was bound to. On status "Success" the
	 * edited username is stored as the new login name, so later getprofile and setprofile requests
	 * use it. The server message is shown in both cases.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				customProgress.hideProgress();
				try {
					DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
					DocumentBuilder db= dbf.newDocumentBuilder();
					Document doc= db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
					doc.getDocumentElement().normalize();
					NodeList listOfPersons= doc.getElementsByTagName("data");
					if (listOfPersons.getLength() > 0) {
						Node firstPersonNode= listOfPersons.item(0);
						Element firstPersonElement= (Element)firstPersonNode;
						// This local strstatus shadows the static field, so a save never changes
						// what the load callback checks.
						String strstatus=getValue("status",firstPersonElement);
						String strmessage=getValue("message",firstPersonElement);
						if(strstatus.equals("Success")) {
							SharedPreferences.Editor editor = SharedPrefs.edit();
							editor.putString("Username", etUsername.getText().toString());
							editor.commit();
							showCustomDialog(strmessage);
						}else{
							showCustomDialog(strmessage);
						}
					}
				} catch (Exception ex) {
					showCustomDialog(ex.getMessage());
				}

			}
		}
	};

	/**
	 * Sends a PIN change and parses the reply directly in the callback; Statuspin is passed
	 * through only to choose the toast text.
	 */
	private void mobile_recharge3(String Statuspin,String myurl) {
		try {
			new WebService(EditProfile.this, myurl, new OnTaskDoneListener() {
				@Override
				public void onTaskDone(String responseData) {
					responseMobile=responseData;
					parseResult2(Statuspin, responseData);
				}

				@Override
				public void onError() {
					Toast.makeText(EditProfile.this,"Error",Toast.LENGTH_SHORT).show();
					customProgress.hideProgress();
				}
			}).execute();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * The second argument receives the reply body and is only printed; parsing reads
	 * responseMobile, which mobile_recharge3 set just before the call.
	 */
	private void parseResult2(String Statuspin,String myurl) {
		System.out.println(myurl);
		customProgress.hideProgress();
		try {
			DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
			DocumentBuilder db= dbf.newDocumentBuilder();
			Document doc= db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
			doc.getDocumentElement().normalize();
			NodeList listOfPersons= doc.getElementsByTagName("data");
			if (listOfPersons.getLength() > 0) {
				Node firstPersonNode = listOfPersons.item(0);
				Element firstPersonElement = (Element) firstPersonNode;

				String strstatus = getValue("status", firstPersonElement);
				String strmessage = getValue("message", firstPersonElement);
				// The pinsecurity preference was written before the request, so a non-Success
				// reply shows the message without changing the stored value back.
				if (strstatus.equals("Success")) {
					if(Statuspin.equalsIgnoreCase("off")){
					Toast.makeText(getApplicationContext(),"PIN Security is now OFF",Toast.LENGTH_SHORT).show();}
					else{
						Toast.makeText(getApplicationContext(),"PIN Security is now ON",Toast.LENGTH_SHORT).show();

					}
				} else {
					showCustomDialog(strmessage);
				}
			}
		} catch (Exception ex) {
			showCustomDialog(ex.getMessage());
		}

	}



}
