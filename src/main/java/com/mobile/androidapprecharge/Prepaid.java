/*
 * Runs the prepaid mobile recharge screen: it loads an operator list into a spinner, reads a
 * mobile number and amount, and submits a recharge request to a server. Every server call goes
 * through a WebService task whose XML reply is parsed with the DOM API, and each field is read
 * through getValue. Typing a full 10-digit number triggers a series lookup (parseResult5), which
 * selects the matching operator in the spinner. Submitting goes from a confirm dialog, through an
 * optional PIN dialog, to creditbalance and then mobile_recharge2. The reply comes back through
 * responseMobile to the Handler, which saves the new balance in SharedPreferences.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Prepaid extends AppCompatActivity
{
    /**
     * griditem holds the operators in spinner order, so a spinner position indexes it directly,
     * and index 0 is always the placeholder that parseResultOperator adds; it stays null until the
     * operator reply has been parsed.
     */
    ArrayAdapter<String> adapter; ArrayList<GridItem> griditem;
    SharedPreferences SharedPrefs;
    TextView tvOperator,tvBalance;
    EditText etMobile, etAmount;
    Button bttnRecharge,bttnOffer,bttnPlan;
    ImageButton imgContact;
    ImageView imgLogo,imglogo1;
    Spinner spOp; CustomProgress customProgress;
    /**
     * responseMobile carries the recharge reply from the WebService callback to the Handler.
     * opcode "0" means no operator is chosen. title and image track the last selected operator for
     * the confirm dialog. no1 and operator1 are passed to the offer screens.
     */
    String responseMobile="", opcode= "0",title="",image="",no1="",operator1 ="";
    /**
     * worldlist keeps the operator titles in the same order as griditem, so a match found at index
     * i in parseResult5 is also spinner position i. dialog1 keeps the PIN dialog so that the
     * Handler can close it after a successful recharge.
     */
    ArrayList<String> worldlist; AlertDialog dialog1;
    ProgressDialog progressDialog;

    /**
     * This code is sent with the READ_CONTACTS request and checked again in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Username, Password, Balance and pinsecurity are all read from this one preferences file
        // throughout the class, and the Handler writes Balance back into it.
        SharedPrefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().hide();
        TextView mTitleTextView = (TextView) findViewById(R.id.title_text);
        ImageView imagBack=(ImageView)findViewById(R.id.imgBack);
        tvBalance =(TextView)findViewById(R.id.tvBalance);
        // Shows the stored balance after the rupee sign. This assumes a Balance value was already
        // saved before this screen opened.
        tvBalance.setText("\u20B9 "+SharedPrefs.getString("Balance",null).trim());
        mTitleTextView.setText("Prepaid");
        imagBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These starting operator values come from the launching intent, and the spinner listener
        // replaces them whenever the user picks an operator.
        title = getIntent().getStringExtra("title");
        image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        tvOperator  =(TextView)findViewById(R.id.tvOperator);
        etMobile  =(EditText)findViewById(R.id.etMobile);
        etAmount =(EditText) findViewById(R.id.etAmount);
        bttnRecharge =(Button)findViewById(R.id.bttnRecharge);
        bttnOffer =(Button)findViewById(R.id.bttnOffer);
        imgContact =(ImageButton)findViewById(R.id.imgContact);
        bttnPlan =(Button)findViewById(R.id.bttnPlan);
        imgLogo=(ImageView)findViewById(R.id.imgLogo);
        spOp=(Spinner)findViewById(R.id.spOp);
        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
                // The picker is launched right after the permission request, without waiting for
                // the grant. Its result comes back under request code 7 in onActivityResult.
                Intent ContactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(ContactPickerIntent,7);
            }
        });
        spOp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The match is on the exact placeholder text added in parseResultOperator, so the
                // two strings must stay identical. Picking the placeholder resets the header and
                // sets opcode back to "0".
                if(griditem.get(position).getTitle().equalsIgnoreCase(" - Select Operator - ")) {
                    tvOperator.setText("Prepaid");
                    imgLogo.setImageResource(R.drawable.logo);
                    opcode="0";
                }
                else
                {
                    System.out.println("Operator: "+griditem.get(position).getTitle());
                    // Copies the chosen operator's code, title and logo into fields, because the
                    // confirm dialog and creditbalance read these fields rather than the views.
                    opcode=griditem.get(position).getOpcode();
                    title=griditem.get(position).getTitle();
                    image=griditem.get(position).getImage();
                    tvOperator.setText(Html.fromHtml(title));
                    Picasso.get().load(image).into(imgLogo);
                    System.out.println(opcode);
                    // The offer button is hidden when the title contains either of two operator
                    // names (compared in lower case) and shown for every other operator.
                    if(title.toLowerCase().contains("bsnl") || title.toLowerCase().contains("jio"))
                    {
                        bttnOffer.setVisibility(View.GONE);
                    }
                    else
                    {
                        bttnOffer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts the asynchronous operator download. The spinner has no adapter until
        // parseResultOperator runs.
        getOperator();
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The lookup only fires when the text is exactly 10 characters long. Any other
                // length just shows an error, and each edit that brings the length back to 10
                // fires a new lookup.
                if(s.length()!=10)
                {
                    etMobile.setError("Please enter mobile number");
                }
                else
                {
                    etMobile.setError(null);
                    etMobile.setEnabled(true);
                    try {
                        // The series URL is built from the base address in clsVariables, the
                        // URL-encoded stored credentials and the typed number. The reply goes to
                        // parseResult5.
                        String FEED_URL =clsVariables.DomailUrl(getApplicationContext())+"getseries.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&number="+s;
                        new WebService(Prepaid.this, FEED_URL, new OnTaskDoneListener()
                        {
                            @Override
                            public void onTaskDone(String responseData)
                            {
                                parseResult5(responseData);
                            }
                            @Override
                            public void onError() {
                                Toast.makeText(Prepaid.this,"Error",Toast.LENGTH_SHORT).show();
                            }
                        }).execute();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            }
        });
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty number, a length
                // other than 10, empty amount, an amount of zero or less, and finally the
                // placeholder operator at position 0.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter mobile no");
                    etMobile.requestFocus();
                } else if (etMobile.getText().length() != 10) {
                    showCustomDialog("Mobile no must be 10 digit");
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                } else if (Integer.parseInt(etAmount.getText().toString()) <= 0) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter  vaild amount");
                    etAmount.requestFocus();
                } else if (spOp.getSelectedItemPosition() == 0) {
                    spOp.requestFocus();
                    showCustomDialog("Please Select Operator");
                } else
                {
                    // After validation passes, a confirm dialog shows the operator, amount and
                    // number. Its local views shadow the activity's imgLogo and tvOperator fields.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Prepaid.this);
                    final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);

                    // The confirm dialog takes its operator name and logo from the title and image
                    // fields set by the last spinner selection.
                    tvOperator.setText(Html.fromHtml(title));
                    tvAmount.setText("\u20B9 "+etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());

                    Picasso.get().load(image).into(imgLogo);

                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // PIN security is treated as on when the preference is missing. When
                            // it is on, a second dialog collects the PIN; when it is off, the
                            // recharge is sent with an empty PIN.
                            String value = SharedPrefs.getString("pinsecurity", "on");
                            if (value.equals("on")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Prepaid.this);
                                final View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);
                                builder.setCancelable(false);
                                builder.setView(dialogView);
                                Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);
                                // The PIN dialog is stored in a field rather than a local so that
                                // the Handler can cancel it after a successful recharge. The OK
                                // button does not close it itself.
                                dialog1 = builder.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        creditbalance(etRemarks2.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling clears the typed PIN before dismissing, so
                                        // the next time the dialog opens it starts empty.
                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                                // The confirm dialog is closed only after the PIN dialog is shown,
                                // so only one of them stays visible.
                                dialog.cancel();
                            } else {
                                creditbalance("");
                                dialog.cancel();
                            }
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        bttnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing offers needs both a number and an operator, because SelectOffer
                // receives both through no1 and operator1.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter mobile no");
                    etMobile.requestFocus();
                }
                else if (spOp.getSelectedItemPosition() == 0) {
                    spOp.requestFocus();
                    showCustomDialog("Please Select Operator");
                }
                else
                {
                    no1=etMobile.getText().toString();
                    operator1=tvOperator.getText().toString();
                    Intent mIntent = new Intent(getApplicationContext(), SelectOffer.class);
                    mIntent.putExtra("no1", no1);
                    mIntent.putExtra("operator1", operator1);
                    // Request code 2018 is shared with the plan screen, and both return an Amount
                    // extra that onActivityResult copies into the amount field.
                    startActivityForResult(mIntent,2018);
                }
            }
        });
        bttnPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the offer button, the plan button checks only the operator, so no1 can be
                // passed as an empty string.
                if (spOp.getSelectedItemPosition() == 0) {
                    spOp.requestFocus();
                    showCustomDialog("Please Select Operator");
                }
                else
                {
                    no1=etMobile.getText().toString();
                    operator1=tvOperator.getText().toString();
                    Intent mIntent = new Intent(getApplicationContext(), ActivityOffer.class);
                    mIntent.putExtra("no1", no1);
                    mIntent.putExtra("operator1", operator1);
                    startActivityForResult(mIntent,2018);
                }
            }
        });
    }
    /**
     * Asks for READ_CONTACTS under RequestPermissionCode. The outcome is only reported through a
     * toast in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(Prepaid.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
    }

    /**
     * Shows the progress dialog, then builds the recharge URL on a new thread and hands it to
     * mobile_recharge2. The progress dialog is hidden later, either by the Handler or by the
     * WebService error callback.
     */
    private void creditbalance(final String pin)
    {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this, getString(R.string.title_pleasewait),false);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The URL carries the encoded credentials, a fixed circlecode, the current
                    // opcode, the number and amount exactly as typed, the PIN, and the stored
                    // pinsecurity value.
                    String myURL = clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&circlecode=12&operatorcode="+opcode+"&number="+etMobile.getText().toString()+"&amount="+etAmount.getText().toString()+"&PIN=" + pin + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) +"&rechargeType=Mobile" +"&dob=na";
                    mobile_recharge2(myURL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty result array counts as a denial as well, so a cancelled request also
                // shows the toast.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Prepaid.this,"Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Requests the list of operators for the Mobile recharge type. A successful reply is parsed by
     * parseResultOperator, and a failure only shows a toast.
     */
    private void getOperator()
    {
        try
        {
            String FEED_URL =clsVariables.DomailUrl(getApplicationContext())+"getoperator.aspx?rechargetype=Mobile";
            System.out.println(""+FEED_URL);
            new WebService(Prepaid.this, FEED_URL, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String responseData)
                {
                    parseResultOperator(responseData);
                }
                @Override
                public void onError() {
                    Toast.makeText(Prepaid.this,"Error",Toast.LENGTH_SHORT).show();
                }
            }).execute();

        }catch (Exception ex){ex.printStackTrace();}
    }
    private void parseResultOperator(String result)
    {
        try
        {
            System.out.println(""+result);
            // Both lists are rebuilt from scratch on every parse, and the placeholder is added to
            // each first so that their indexes line up with the spinner positions.
            griditem= new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();
            String Logo,Title,Id;
            GridItem item; Document doc;
            item = new GridItem();
            item.setTitle(" - Select Operator - ");
            item.setOpcode("0");
            griditem.add(item);
            worldlist.add(" - Select Operator - ");
            try
            {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                // Each Recharge element becomes one spinner entry built from its Logo, Name and
                // OperatorCode children. Nodes that are not elements are skipped in both lists, so
                // the lists stay aligned.
                NodeList listOfPersons = doc.getElementsByTagName("Recharge");
                if (listOfPersons.getLength() > 0)
                {
                    for (int s = 0; s < listOfPersons.getLength(); s++)
                    {
                        Node firstPersonNode = listOfPersons.item(s);
                        if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element firstPersonElement = (Element) firstPersonNode;
                            item = new GridItem();
                            Logo=getValue("Logo", firstPersonElement);
                            Title=getValue("Name",firstPersonElement);
                            Id=getValue("OperatorCode",firstPersonElement);
                            item.setTitle(Title);
                            item.setOpcode(Id);
                            item.setImage(Logo);
                            griditem.add(item);
                            worldlist.add(Title);
                        }
                    }
                    // The adapter is only set when at least one operator was found. Otherwise the
                    // spinner keeps no adapter at all.
                    CustomAdapter1 adapter1=new CustomAdapter1(this,R.layout.spinner_layout,R.id.title,griditem);
                    spOp.setAdapter(adapter1);
                 }
                else
                {

                    // When the reply has no Recharge elements but contains the text "data", it is
                    // parsed as a status reply. Its message is shown whether the status is Failure
                    // or not.
                    if(result.contains("data"))
                    {
                        try
                        {
                            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                            doc.getDocumentElement().normalize();
                            listOfPersons = doc.getElementsByTagName("data");
                            if (listOfPersons.getLength() > 0)
                            {
                                Node firstPersonNode = listOfPersons.item(0);
                                Element firstPersonElement = (Element) firstPersonNode;
                                String strstatus = getValue("status", firstPersonElement);
                                String strmessage = getValue("message", firstPersonElement);
                                if (strstatus.equals("Failure")) {
                                    showCustomDialog(strmessage);
                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            showCustomDialog(ex.getMessage());
                        }
                    }

                }
            }
            catch (Exception ex)
            {
                // A parse failure shows the exception message followed by the raw reply text.
                ex.printStackTrace(); showCustomDialog(ex.getMessage()+result);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            showCustomDialog(ex.getMessage()+result);
        }
    }
    /**
     * Parses the series lookup reply. On Success it finds the spinner entry that shares a word
     * with the reported operator name and selects it; any other status shows the server's message.
     */
    private void parseResult5(String result)
    {
        try
        {
            System.out.println(""+result);
            try
            {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList listOfPersons = doc.getElementsByTagName("data");
                if (listOfPersons.getLength() > 0)
                {
                    Node firstPersonNode = listOfPersons.item(0);
                    Element firstPersonElement = (Element) firstPersonNode;
                    String strstatus = getValue("status", firstPersonElement);
                    String strmessage = getValue("message", firstPersonElement);
                    if (strstatus.equalsIgnoreCase("Success"))
                    {
                        String operatorname = getValue("operator", firstPersonElement);
                        // When the name equals either of two specific values, " VI " is put in
                        // front of it. For example, a name X becomes " VI X", which splits into an
                        // empty token, "VI" and "X", so it can also match a list title that
                        // contains the word VI.
                        if(operatorname.equalsIgnoreCase("VODAFONE"))
                        {
                            operatorname=" VI "+operatorname;
                        }
                        if(operatorname.equalsIgnoreCase("IDEA"))
                        {
                            operatorname=" VI "+operatorname;
                        }
                        // Both names are upper-cased and split on spaces, and any shared word
                        // counts as a match. For example, a reported "ABC" matches a title "Abc
                        // Prepaid" at index 3, so spinner position 3 is selected, and that
                        // selection fires the spinner listener.
                        for(int i=0;i<worldlist.size();i++)
                        {
                            String[] frag1 = operatorname.toUpperCase().split(" ");
                            String[] frag2 = worldlist.get(i).trim().toUpperCase().split(" ");
                            System.out.println(worldlist.get(i).trim()+" - "+operatorname.trim());
                            for (String s : frag1)
                            {
                                for (String ss : frag2)
                                {
                                    if (ss.equalsIgnoreCase(s))
                                    {
                                        // The first matching title in list order wins, and the
                                        // method returns at once. If nothing matches, the current
                                        // selection is left as it is.
                                        spOp.setSelection(i); return;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        showCustomDialog(strmessage);
                    }
                }



            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {
                // Strips the prefix and all spaces from the returned amount. For example, "Rs.
                // 199" becomes " 199" after removing "Rs." and then "199" after removing the
                // spaces.
                String S1=data.getStringExtra("Amount").trim();
                etAmount.setText(S1.replace("Rs.","").replace(" ",""));
            }
        }
        else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                try
                {
                    Uri uri = data.getData();
                    // The picked contact row gives its display name, ID and HAS_PHONE_NUMBER flag.
                    // The phone numbers are then queried by CONTACT_ID only when that flag is 1.
                    Cursor cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        String TempNameHolder = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String TempContactID = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String IDresult = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        int IDresultHolder = Integer.valueOf(IDresult);
                        if (IDresultHolder == 1) {
                            Cursor cursor2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + TempContactID, null, null);
                            // Every phone number of the contact is written into the field in turn,
                            // so the last row returned is the one that remains.
                            while (cursor2.moveToNext()) {
                                String TempNumberHolder = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Removes brackets, spaces, dashes, "+91" and "+". For example,
                                // "+91 12345-67890" becomes "1234567890", which is 10 characters
                                // long and so triggers the series lookup.
                                etMobile.setText(TempNumberHolder.replace("(", "").replace(")", "").replace(" ", "").replace("-", "").replace("+91", "").replace("+",""));
                                System.out.println(TempNumberHolder.replace("(", "").replace(")", "").replace(" ", "").replace("-", "").replace("+91", "").replace("+",""));
                            }
                            cursor2.close();
                        }
                    }
                    cursor1.close();
                }
                catch (Exception ex){ex.printStackTrace();}
            }
        }
    }
    /**
     * Sends the recharge request. On success the reply is stored in responseMobile and message 1
     * is posted, so the parsing happens in the Handler; an error shows a toast and hides the
     * progress dialog.
     */
    private void mobile_recharge2(final String myurl)
    {
        try
        {
            new WebService(Prepaid.this, myurl, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile =responseData;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError() {
                    Toast.makeText(Prepaid.this,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        }
        catch (Exception ex){responseMobile =ex.getMessage(); handler.sendEmptyMessage(1); }
    }
    /**
     * Handles the parsed recharge outcome on the main thread's message queue. The shown code only
     * ever sends message 1.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    customProgress.hideProgress();
                    try
                    {
                        System.out.println("OUTPUT:......."+ responseMobile);
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if(listOfPersons.getLength()>0)
                        {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                showCustomDialog(strmessage);
                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    }
                    catch (Exception ex){showCustomDialog(ex.getMessage());}
                    break;

                // Case 1 hides the progress dialog first, so it closes even when the parse fails.
                // Parse errors are reported through showCustomDialog.
                case 1:

                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList listOfPersons = doc.getElementsByTagName("data");
                        if (listOfPersons.getLength() > 0) {
                            Node firstPersonNode = listOfPersons.item(0);
                            Element firstPersonElement = (Element) firstPersonNode;
                            String strstatus = getValue("status", firstPersonElement);
                            String strmessage = getValue("message", firstPersonElement);
                            if (strstatus.equals("Success")) {
                                // On Success the balance from the reply is committed to
                                // preferences and shown. The inputs are cleared and the PIN dialog
                                // is closed; a non-Success reply only shows the message and leaves
                                // the inputs in place.
                                String strbalance=getValue("balance",firstPersonElement);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", strbalance);
                                editor.commit();
                                tvBalance.setText("\u20B9 "+SharedPrefs.getString("Balance",null).trim());
                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                                 if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            }
                            else {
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
     * Returns the text of the first child under the first element with the tag name. For example,
     * <status>Success</status> gives "Success", and an empty <message/> gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String OperatorRef = "";
        if (node != null) {
            OperatorRef = nodeList.item(0).getNodeValue();
        }
        return OperatorRef;
    }
    /**
     * Shows a message in a dialog built from the my_dialog layout, which is dismissed by its OK
     * button. Every validation error, server message and parse error in this class is shown this
     * way.
     */
    private void showCustomDialog(String messagetxt)
    {
        // The content view is only used as the parent for layout parameters. Because attachToRoot
        // is false, the inflated view is not added to it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // inflate the custom alert dialog layout
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        final TextView tvDialogText=(TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        // create the alert dialog and display it
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
