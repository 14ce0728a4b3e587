/*
 * A dial pad that builds a number from key presses, shows it, and calls or texts it. Each key's
 * listener appends its symbol to the static number and writes the result into textNumber. The
 * clear key drops one character, or every character on a long press. Before the call key builds
 * its tel: URI, it escapes # in USSD-style codes, while the SMS key sends the number exactly as
 * typed. Because number is static, every instance shares it and it keeps its value when the view
 * is rebuilt.
 */
package com.priririo.smartcontact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priririo.smartcontact.R;
import com.priririo.smartcontact.activity.SmartContactActivity;

public class FragmentNumberPad extends Fragment {
    private static final String TAG = "FragmentNumberPad";
    /**
     * onViewCreated does not write this value into textNumber, so digits kept from an earlier view
     * appear again only at the next key press.
     */
    public static String number = "";
    public Activity activity;
    private SmartContactActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();

        if (getActivity() instanceof SmartContactActivity) {
            mainActivity = (SmartContactActivity) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_number_pad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button b0 = view.findViewById(R.id.btn0);
        Button b1 = view.findViewById(R.id.btn1);
        Button b2 = view.findViewById(R.id.btn2);
        Button b3 = view.findViewById(R.id.btn3);
        Button b4 = view.findViewById(R.id.btn4);
        Button b5 = view.findViewById(R.id.btn5);
        Button b6 = view.findViewById(R.id.btn6);
        Button b7 = view.findViewById(R.id.btn7);
        Button b8 = view.findViewById(R.id.btn8);
        Button b9 = view.findViewById(R.id.btn9);
        Button btnStar = view.findViewById(R.id.btnStar);
        Button btnHash = view.findViewById(R.id.btnHash);
        ImageButton btnClear = view.findViewById(R.id.btnClear);
        ImageButton btnCall = view.findViewById(R.id.btnCall);
        ImageButton btnSMS = view.findViewById(R.id.btnSMS);
        // The listeners below capture this local view and rewrite it after every change to number.
        TextView textNumber = view.findViewById(R.id.textNumber);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press removes one character; on an empty number it stays "".
                number = removeLastChar(number);
                textNumber.setText(number);
            }
        });
        btnClear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press wipes the whole number, and returning true stops the
                // single-character clear from also running.
                number = "";
                textNumber.setText(number);
                return true;
            }
        });
        // Each key appends its symbol: pressing 1, 2 and then # yields "12#".
        b0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "0";
                textNumber.setText(number);
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "1";
                textNumber.setText(number);
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "2";
                textNumber.setText(number);
            }
        });
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "3";
                textNumber.setText(number);
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "4";
                textNumber.setText(number);
            }
        });
        b5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "5";
                textNumber.setText(number);
            }
        });
        b6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "6";
                textNumber.setText(number);
            }
        });
        b7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "7";
                textNumber.setText(number);
            }
        });
        b8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "8";
                textNumber.setText(number);
            }
        });
        b9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "9";
                textNumber.setText(number);
            }
        });
        btnStar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "*";
                textNumber.setText(number);
            }
        });
        btnHash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                number = number + "#";
                textNumber.setText(number);
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressing call with an empty number does nothing.
                if (!number.equalsIgnoreCase("")) {
                    String tempnumber = number;

                    // A number counts as a USSD code when it ends with # and starts with * or #:
                    // "*123#" and "#21#" qualify, while "123#" and "*123" do not. Escaping turns
                    // "*123#" into "*123%23", keeping the trailing # inside the tel: URI.
                    if ((tempnumber.startsWith("*") && tempnumber.endsWith("#")) || (tempnumber.startsWith("#") && tempnumber.endsWith("#"))) {

                        //USSD code

                        //encode each # after the first character, so "*123#456#" stays whole in the tel: URI
                        tempnumber = tempnumber.charAt(0) + tempnumber.substring(1).replace("#", Uri.encode("#"));

                        //the first character is # , so we have to encode it
                        if (tempnumber.startsWith("#")) {
                            // For "#21#", the step above yields "#21%23", and this line yields
                            // "%2321%23".
                            tempnumber = Uri.encode("#") + tempnumber.substring(1, tempnumber.length());
                        }

                        Log.d("CALL TYPE---------->", "USSD CALL");

                    } else {

                        Log.d("CALL TYPE---------->", "Not a USSD CALL");
                    }
                    // Numbers that are not USSD codes go into the URI unchanged.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tempnumber));
                    startActivity(intent);
                }
            }
        });
        btnSMS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!number.equalsIgnoreCase("")) {
                    // The SMS URI uses the number as typed, with no escaping of * or #.
                    Uri uri = Uri.parse("smsto:" + number);
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns str without its last character, or "" for an empty string; for example, "123" gives
     * "12".
     */
    private static String removeLastChar(String str) {
        if (str.length() < 1) {
            return "";
        }
        return str.substring(0, str.length() - 1);
    }
}
