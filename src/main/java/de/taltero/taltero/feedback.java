/*
 * Shows a two-step feedback overlay on top of a layout. The first step records a yes or no answer
 * in a static flag, removes itself and opens the second step. The second step's buttons pass that
 * flag to MainActivity, either silentFeedback or lauchFeedback, and then end the fragment. Both
 * steps use the same view id, and each show method does nothing while a view with that id is
 * present. The overlay therefore has to be hidden before the next step can appear.
 */
package de.taltero.taltero;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

public class feedback {

    /**
     * Set by the first step and read by the second. It is static, so it is shared by all calls.
     */
    private static boolean liked;

    public static void hideFeedbackAlert(RelativeLayout root) {
        RelativeLayout feedback = root.findViewById(R.id.view_id_feedback);
        // Requires an overlay to be present; with none, feedback is null and this call throws.
        feedback.removeAllViews();
        root.removeView(feedback);
    }

    public static void showFeedbackAlertParty(MainActivity context, RelativeLayout root, gameFragment frag) {
        if(root.findViewById(R.id.view_id_feedback) == null) {
            RelativeLayout feedback = new RelativeLayout(context);
            feedback.setId(R.id.view_id_feedback);
            root.addView(feedback, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View fb = context.getLayoutInflater().inflate(R.layout.feedback_view_party, feedback);
            // add listeners etc.
            Button button = fb.findViewById(R.id.bNo);
            button.setOnClickListener(v -> {
                Log.e("No", "no");
                liked = false;
                // The overlay is removed first; otherwise the second step would find the id still
                // present and show nothing.
                hideFeedbackAlert(root);
                showFeedbackAlertParty2(context, root, frag);
            });
            button = fb.findViewById(R.id.bYes);
            button.setOnClickListener(v -> {
                Log.e("Yes", "yes");
                liked = true;
                hideFeedbackAlert(root);
                showFeedbackAlertParty2(context, root, frag);
            });
            frag.rotateViewForSlot(root, 2);
        }

    }

    public static void showFeedbackAlertParty2(MainActivity context, RelativeLayout root, gameFragment frag) {
        if(root.findViewById(R.id.view_id_feedback) == null) {
            RelativeLayout feedback = new RelativeLayout(context);
            feedback.setId(R.id.view_id_feedback);
            root.addView(feedback, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View fb = context.getLayoutInflater().inflate(R.layout.feedback_view_party2, feedback);
            // add listeners etc.
            Button button = fb.findViewById(R.id.bNo);
            button.setOnClickListener(v -> {
                Log.e("No", "2 " + liked);
                hideFeedbackAlert(root);
                // Both buttons pass true and the stored answer. They differ only in which
                // MainActivity method receives them.
                context.silentFeedback(true,liked);
                frag.endFragment();
            });
            button = fb.findViewById(R.id.bYes);
            button.setOnClickListener(v -> {
                Log.e("Yes", "2 " + liked);
                hideFeedbackAlert(root);
                context.lauchFeedback(true,liked);
                frag.endFragment();
            });
        }
    }
}
