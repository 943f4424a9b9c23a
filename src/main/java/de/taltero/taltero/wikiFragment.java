/*
 * Shows a web page or raw HTML in a WebView over the host activity and reacts to what the page
 * does. newInstance stores the content in the arguments. onViewCreated loads it and fades out a
 * background view found by id in the root view. A WebViewClient turns certain links into a stored
 * legal agreement, a close of the fragment, or an external viewer. On stop, a page title of the
 * form "Taltero ID:<id>" adds that id to a JSON list in shared preferences. The fragment can also
 * rotate its own view or flip the activity between landscape orientations.
 */
package de.taltero.taltero;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONArray;

public class wikiFragment extends Fragment implements View.OnClickListener {

    // argument key for the URL or HTML text to show
    private static final String ARG_URL = "URL";

    private String theURL;
    private WebView browser;
    private MainActivity caller;
    private RelativeLayout back;
    private ViewGroup thecontainer;

    /**
     * rotated turns only this fragment's view by 180 degrees. rotateWholeScreen instead flips the
     * activity's requested orientation, once on opening and again on removal. Neither flag is
     * stored in the arguments.
     */
    public boolean rotated, rotateWholeScreen;

    public wikiFragment() {
        // Required empty public constructor
    }

    /**
     * Only url goes into the arguments. caller and the rotation flags live in fields alone and
     * fall back to null and false if the system recreates the fragment, after which caller is
     * null.
     */
    public static wikiFragment newInstance(String url, MainActivity caller) {
        wikiFragment fragment = new wikiFragment();
        fragment.theURL = url;
        fragment.rotated = false;
        fragment.caller = caller;
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.impressum, container, false);

        thecontainer = container;

        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (caller != null)
            caller.FullScreencall();

        // The content is read back from the arguments rather than from the field, because the
        // arguments survive a recreation of the fragment.
        theURL = getArguments().getString(ARG_URL);

        // Without a container from onCreateView, the root view is used instead. The background is
        // then looked up by id across the whole root view and is null when no such view exists;
        // later uses check for that.
        if (thecontainer == null) {
            thecontainer = (ViewGroup) view.getRootView();
        }
        back = thecontainer.getRootView().findViewById(R.id.wiki_bg_id);

        ImageButton ok = view.findViewById(R.id.closeBtn);
        ok.setOnClickListener(this);

        browser = view.findViewById(R.id.webView);
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setDefaultTextEncodingName("utf-8");

        browser.setWebViewClient(new myWebClient());

        // content starting with '<' is raw HTML, anything else is a URL
        if(theURL.indexOf("<") == 0)
            browser.loadDataWithBaseURL(null, theURL, "text/html", "utf-8", null);
        else
            browser.loadUrl(theURL);

        if (this.rotateWholeScreen) {
            rotaFull();
        } else {
            // With a duration of 0 the animator applies the rotation at once: 180 degrees when
            // rotated is set, otherwise 0.
            ObjectAnimator mover = ObjectAnimator.ofFloat(view, "rotation", 0f, rotated ? 180f : 0f);
            mover.setDuration(0);
            mover.start();
        }

        // The background starts fading one second after the view is created and takes another
        // second to become fully transparent.
        if (back != null) {
            back.getHandler().postDelayed(() ->
                    back.animate().alpha(0f).setDuration(1000).start(), 1000);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        // Before the fragment is removed, the background loses its child views and gets full
        // opacity back, undoing the fades.
        if (v.getId() == R.id.closeBtn) {
            if (back != null) {
                back.removeAllViews();
                back.setAlpha(1f);
            }
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.remove(this);

            fragmentTransaction.commit();
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        String title = browser.getTitle();
        String rightID = "";
        if (title == null)
            title = "";

        // a page title "Taltero ID:<id>" reports a submitted question
        String[] parts = title.split("\\:");

        // Only a title with exactly one colon counts. For example, "Taltero ID:1234" gives
        // "1234", while a title with more colons is ignored.
        if (parts.length == 2) {
            if (parts[0].equals("Taltero ID"))
                rightID = parts[1];
        }

        // The id is appended to the JSON array stored under "submitted" (an empty array when
        // absent) and written synchronously with commit. If the stored value is not a JSON array,
        // the update is dropped without notice.
        if (rightID.length() > 0) {
            SharedPreferences sP = getActivity().getSharedPreferences(
                    getString(R.string.prefs), Context.MODE_PRIVATE);
            String submitted = sP.getString("submitted", "[]");
            try {
                JSONArray jarr = new JSONArray(submitted);
                jarr.put(rightID);
                SharedPreferences.Editor edit = sP.edit();
                edit.putString("submitted", jarr.toString());
                edit.commit();
            } catch (Exception ignored) {
            }
        }

        // A second flip when the page is closed reverses the one made in onViewCreated, so a
        // landscape start ends in landscape again. A stop for the background keeps the flip.
        if (rotateWholeScreen && isRemoving()) {
            rotaFull();
        }
    }


    /**
     * Reads the requested orientation now and sets its opposite 10 ms later on the background
     * view's handler. LANDSCAPE becomes REVERSE_LANDSCAPE, and any other value, reverse landscape
     * included, becomes LANDSCAPE. Nothing happens when the background view is missing.
     */
    private void rotaFull() {

        int or = caller.getRequestedOrientation();

        if (back != null) {
            back.getHandler().postDelayed(() -> {
                if (or == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    caller.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    caller.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }, 10);
        }
    }


    /**
     * Performs the same reset and removal as the close button; it is used when a page link asks to
     * cancel.
     */
    private void closeFragment() {

        if (back != null) {
            back.removeAllViews();
            back.setAlpha(1f);
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.remove(this);

        fragmentTransaction.commit();
    }


    /**
     * On detach the background fades out over half a second, and the host's FullScreencall is made
     * again, as on opening.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (back != null)
            back.animate().alpha(0f).setDuration(500);
        if (caller != null)
            caller.FullScreencall();
    }


    private class myWebClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("URL to load", url);

            // A URL containing "agreed" records the legal confirmation the first time it is seen.
            // Returning false still lets the WebView load that URL. This check runs before the
            // "cancel" check, so a URL containing both words only records the agreement.
            if (url.contains("agreed")) {

                SharedPreferences sP = getActivity().getSharedPreferences(
                        getString(R.string.prefs), Context.MODE_PRIVATE);
                if (!sP.getBoolean("legalconfirmed", false)) {
                    SharedPreferences.Editor edit = sP.edit();
                    edit.putBoolean("legalconfirmed", true);
                    edit.commit();
                }

                return false;
            }
            else if (url.contains("cancel")) {
                closeFragment();
                return false;
            }

            // shop links are opened outside the app
            if (url.indexOf("ebay.") > 0 || url.indexOf("amazon.") > 0 || url.indexOf("otto.") > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            else
                return false; // let the WebView load it
        }


        @Override
        public void onPageFinished(WebView view, String address) {

            // Every finished page load fades the background over one second and clears its child
            // views.
            if (back != null) {
                back.animate().alpha(0f).setDuration(1000).start();
                back.removeAllViews();
            }
        }

    }

}
