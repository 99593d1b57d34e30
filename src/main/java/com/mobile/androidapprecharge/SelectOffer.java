/*
 * Builds one request to the recharge service from the stored Username and Password and the
 * intent's no1 and operator1 extras, then runs it through WebService. The reply is XML, and
 * parseResult turns each Plan element into a list row. It also records that row's amount in
 * amounts at the same index, so the click handler can return the amount of the tapped row.
 * Subclasses change only page() to query another endpoint with the same parameters and reply
 * format.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// lists the offers for the number no1 of operator1; a tap hands back its "Amount" ("Rs. 149")
public class SelectOffer extends AppCompatActivity {
    ListView lvOffer;
    SharedPreferences SharedPrefs;
    /**
     * Filled by parseResult in Plan order and read by the click handler by list position, so it
     * must stay aligned with the adapter's rows.
     */
    ArrayList<String> amounts = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_offer);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        lvOffer = (ListView) findViewById(R.id.lvOffer);
        lvOffer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is also an index into amounts because both were filled in the same
                // loop, so the value carries the prefix parseResult added.
                intent.putExtra("Amount", amounts.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        try {
            // Every value is percent-encoded as UTF-8 so characters such as & or = in the password
            // cannot break the query. WebService later splits this string at its first ? and posts
            // the part after it.
            String FEED_URL = clsVariables.DomailUrl(getApplicationContext()) + page() + "?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&number=" + URLEncoder.encode(getIntent().getStringExtra("no1"), "UTF-8") + "&operator=" + URLEncoder.encode(getIntent().getStringExtra("operator1"), "UTF-8");
            // WebService delivers both callbacks on the main thread, so parseResult can set the
            // ListView's adapter directly.
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                }

                @Override
                public void onError() {
                    // Reached on a connection, HTTP or read failure; a reply that arrives but
                    // cannot be parsed goes to parseResult instead.
                    Toast.makeText(SelectOffer.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Package-private hook read once in onCreate while the URL is built; ActivityOffer overrides
     * it to query another page.
     */
    String page() {
        return "getoffer.aspx";
    }

    private void parseResult(String result) {
        try {
            // The whole reply is parsed as one XML document; malformed XML throws before any
            // adapter is set, so the list stays empty.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes("UTF-8"))));
            NodeList listOfPlans = doc.getElementsByTagName("Plan");
            ArrayList<String> rows = new ArrayList<String>();
            for (int s = 0; s < listOfPlans.getLength(); s++) {
                Element plan = (Element) listOfPlans.item(s);
                // Only the first Amount and Detail of each Plan are read. For a Plan with Amount
                // 149, amounts gets "Rs. 149" and the row shows that text, then the Detail on the
                // next line.
                amounts.add("Rs. " + plan.getElementsByTagName("Amount").item(0).getTextContent());
                rows.add(amounts.get(s) + "\n" + plan.getElementsByTagName("Detail").item(0).getTextContent());
            }
            // The adapter is set once after the loop, so if any Plan fails to parse, none of the
            // rows are shown.
            lvOffer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
            NodeList message = doc.getElementsByTagName("message");
            // A message element is shown as a long toast in addition to any rows. PrepaidTest
            // expects "Invalid mobile number" to arrive this way for a short number.
            if (message.getLength() > 0) {
                Toast.makeText(this, message.item(0).getTextContent(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
