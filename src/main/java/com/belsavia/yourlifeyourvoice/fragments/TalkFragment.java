/*
 * Builds the Talk contact screen: it inflates the layout, fills the info paragraph with a
 * tappable, styled site name, and wires four buttons to call, email, chat and text handlers. Each
 * handler first calls trackEvent and then launches an intent. Text and chat check that an app can
 * handle the intent before starting it. Chat is offered only inside a weekday evening window that
 * isAvailable computes in Chicago time. Call tracks the event and then hands off to
 * NavigationFragment.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavia.yourlifeyourvoice.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TalkFragment extends NavigationFragment {

    @Override
    public View getContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.fragment_talk, null);
        TextView info = (TextView) contentView.findViewById(R.id.talk_info);
        setInfoText(info);
        // LinkMovementMethod sends taps on the text to the ClickableSpan set in setInfoText;
        // without it the name is styled but does not respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(R.id.talk_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSelected();
            }
        });
        contentView.findViewById(R.id.talk_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailSelected();
            }
        });
        contentView.findViewById(R.id.talk_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatSelected();
            }
        });
        contentView.findViewById(R.id.talk_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textSelected();
            }
        });
        setNavTitle("Talk");
        setScreenName("Talk");
        setupMenuButton();
        return contentView;
    }

    /**
     * Colors, bolds and makes tappable the whole site-name string, with spans from 0 to its
     * length, and the tap calls siteSelected. Appending it to the builder keeps those spans, so
     * only the leading name is styled and the description after it stays plain.
     */
    private void setInfoText(TextView textView) {
        SpannableString link = new SpannableString("TalkItOver.example");
        link.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 0, link.length(), 0);
        link.setSpan(new ClickableSpanNoUnderline() {
            @Override
            public void onClick(View view) {
                siteSelected();
            }
        }, 0, link.length(), 0);
        link.setSpan(new TextAppearanceSpan(getActivity(), R.style.bolded_text), 0, link.length(), 0);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(link);
        builder.append(" is available to kids, teens, and young adults at anytime. Please contact us if you're depressed, " +
                "contemplating suicide, being physically or sexually abused, on the run, addicted, threatened by gang " +
                "violence, fighting with a friend or parent, or if you are faced with an overwhelming challenge.");

        textView.setText(builder);
    }

    /**
     * Addresses the messaging app through an sms: URI and prefills the body through the sms_body
     * extra. When resolveActivity returns null, no app handles the URI, and a toast is shown
     * instead of letting startActivity throw ActivityNotFoundException.
     */
    protected void textSelected() {
        trackEvent("contact_ylyv", "text", "talk");

        Intent textIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:55555"));
        textIntent.putExtra("sms_body", "VOICE");
        if (textIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(textIntent);
        } else {
            Toast.makeText(getActivity(),
                    "Error: Messaging is not available. Please check your settings.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void chatSelected() {
        trackEvent("contact_ylyv", "chat", "talk");

        // Chat is offered Monday to Friday from 18:00 through 23:59 Chicago time; outside that
        // window the toast asks the user to call or email instead.
        if (isAvailable(new int[] { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY },
                18, 0, 23, 59)) {
            String link = "http://www.lifeline-chat.org/SightMaxAgentInterface/PreChatSurvey.aspx?accountID=5&siteID=8&queueID=17";
            Intent chatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // If no app can view the link, only trackEvent runs and nothing opens.
            if (chatIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(chatIntent);
            }
        } else {
            Toast.makeText(getActivity(), "Online chat is not available. Chat will be available on Mondays - Fridays " +
                    "from 6:00PM - 12:00 AM CDT. Please call or email.", Toast.LENGTH_LONG).show();
        }
    }

    protected void emailSelected() {
        trackEvent("contact_ylyv", "email", "talk");

        // ACTION_SENDTO with a mailto: URI limits handlers to email apps, and the chooser lets the
        // user pick one each time; the subject is prefilled through the extra.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "help@talkitover.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Mood");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    protected void callSelected() {
        trackEvent("contact_ylyv", "call", "talk");
        super.callSelected();
    }

    /**
     * Finds today's weekday in availableDays, then decides by hour, inclusive at both minute ends.
     * At openHour the minute must be at least openMinute, at closeHour at most closeMinute, and
     * any minute passes in between. With 18:00–23:59: Monday 18:30 gives 30 ≥ 0, true; Tuesday
     * 20:15 gives 18 < 20 < 23, true; Monday 17:59 fails every branch, false; Saturday matches no
     * day, false.
     */
    private boolean isAvailable(int[] availableDays, int openHour, int openMinute, int closeHour, int closeMinute) {
        Calendar cal = Calendar.getInstance();
        // Setting the zone after getInstance makes the later get calls report Chicago fields
        // instead of those of the device zone.
        cal.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
        for (int day : availableDays) {
            if (cal.get(Calendar.DAY_OF_WEEK) == day) {
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                int currentMinute = cal.get(Calendar.MINUTE);
                if (currentHour == openHour) {
                    return currentMinute >= openMinute;
                } else if (currentHour == closeHour) {
                    return currentMinute <= closeMinute;
                } else {
                    return currentHour > openHour && currentHour < closeHour;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the superclass link drawing but turns the underline off; each use supplies its own
     * onClick.
     */
    private abstract class ClickableSpanNoUnderline extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
