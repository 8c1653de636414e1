/*
 * Robolectric tests of the privacy screen that guards MainActivity. The first test follows a first
 * start: MainActivity finishes and starts the privacy screen, agreeing stores the flag and starts
 * MainActivity, which then stays open. A later start skips the screen because the flag persists in
 * preferences. The second test checks that each document link opens its page, that back does not
 * close the screen, and that the layout ends with the age notice.
 */
package com.elnotro.learnpinyin;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @Test
    public void firstStartShowsPrivacyAndAgreeingGoesOn() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent privacyIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_agree).performClick();
        // Read back from the same file and key that MainActivity.onCreate checks.
        assertTrue(privacy.getSharedPreferences("agreedPrivacy", Context.MODE_PRIVATE).getBoolean("agreedPrivacy", false));
        assertTrue(privacy.isFinishing());
        Intent mainIntent = shadowOf(privacy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertFalse(main.isFinishing());
        // GetContext returns this instance because onCreate stores it only after finding the flag.
        assertSame(main, MainActivity.GetContext());
        // A later start goes straight on.
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void linksOpenTheirPagesAndBackKeepsTheScreen() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // links and pages run in parallel: the i-th link must open a URL whose "pt" query
        // parameter is the i-th page name.
        int[] links = {R.id.txt_use, R.id.txt_privacy, R.id.txt_childprivacy, R.id.txt_selfinfo, R.id.txt_thirdinfo};
        String[] pages = {"Agreement", "GetPrivacyPage", "GetChildPrivacyPage", "GetPersonalInfoPage", "GetThildSharePage"};
        for (int i = 0; i < links.length; i++) {
            privacy.findViewById(links[i]).performClick();
            Intent view = shadowOf(privacy).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getData().getQueryParameter("pt"));
        }
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());

        ViewGroup layout = privacy.findViewById(R.id.privacyLayout);
        // The age notice is expected to be the layout's last child.
        TextView notice = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(notice.getText().toString().startsWith("建议年龄"));
    }
}
