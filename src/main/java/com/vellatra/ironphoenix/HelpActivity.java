/*
 * Shows a fixed usage guide in Hungarian in a single text view.
 */
package com.vellatra.ironphoenix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        //The text of the TextView
        TextView textv = findViewById(R.id.helpTextView);
        // The guide is one string joined from literals, with blank lines between paragraphs. It
        // covers the location-based timetable button, picking a stop from the searchable list with
        // the alphabet bar, choosing another departure date, and tapping a bus to see its next
        // stops and arrival times. Escaped quotes wrap the button and menu labels as they appear
        // elsewhere in the app.
        String helptext = "A program használata egyszerű és villámgyors.\n\nAmennyiben " +
                "már a megállóban vagy annak környezetében tartózkodik, a \"Menetrend a " +
                "jelenlegi helyzetemhez\" gomb megnyomásával azonnal megkaphatja a " +
                "legközelebbi megállóbaérkező buszok listáját. (A funkció használatához az " +
                "első indításkor engedélyezni kell a helymeghatározást és a Google Play " +
                "helyszolgáltatását. Ehhez elegendő, ha a megfelelő párbeszédablakokban " +
                "\"Igen\"-nel válaszol.)\n\nHa másik megállót szeretne választani, a " +
                "\"Megálló kiválasztása listából\" menüpont alatt egy kereshető " +
                "felsorolásban koppintson rá a megfelelő névre. A jobb oldali sáv " +
                "segítségével az ábécé megfelelő betűjéhez gördülhet.\n\nAz ironPhoenix " +
                "érkezési sorrendben, az aktuális dátumtól listázza a megállóba érkező " +
                "buszokat, de ha nem most indul, a \"Másik dátum\" gombbal bármikor " +
                "választhat egy másik indulási dátumot.\n\nA megfelelő busz megérintésével " +
                "listát kaphat a következő megállókról és az érkezési dátumokról.";
        textv.setText(helptext);
    }
}
