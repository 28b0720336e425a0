/*
 * Checks the outgoing actions of the Talk and Info screens. Each tap is followed by started(),
 * which takes the next intent the activity started, so one call per tap keeps the queue in step.
 */
package com.belsavia.yourlifeyourvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TalkTest extends AppTestCase {

    @Test
    public void callEmailTextAndTheSiteLinkReachTheTalkLine() throws Exception {
        startOn(MenuActivity.MenuItem.TALK);

        TextView info = find(R.id.talk_info);
        assertTrue(info.getText().toString().startsWith("TalkItOver.example is available"));
        ((Spanned) info.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(info);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        click(R.id.talk_call);
        assertEquals(Intent.ACTION_DIAL, started().getAction());

        click(R.id.talk_email);
        // Email goes through a chooser, so the address is read from the wrapped intent's data.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@talkitover.example", email.getData().getSchemeSpecificPart());

        click(R.id.talk_text);
        // With no activity registered for sms, nothing starts and a toast reports the error.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Messaging is not available."));

        // Registers a made-up messaging activity with a VIEW, DEFAULT, sms filter, so the second
        // tap resolves and starts the sms intent.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        sms.addDataScheme("sms");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messages, sms);
        click(R.id.talk_text);
        assertEquals("sms:55555", started().getDataString());
    }

    @Test
    public void infoLeadsToTalkAndTheSite() {
        startOn(MenuActivity.MenuItem.INFO);

        click(R.id.info_site);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // Info's talk button leads to the Talk screen, recognised by its title.
        click(R.id.info_talk);
        assertEquals("Talk", ((TextView) find(R.id.navbar_title)).getText().toString());
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
