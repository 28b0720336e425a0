/*
 * Shows the safety plan screen: three expandable text sections, a button that opens the bundled
 * example PDF in PdfActivity, and a button that emails the PDF. To email, the PDF asset is copied
 * once into the app's external files folder and given a content URI through FileProvider. That URI
 * is attached to a send intent, read access is granted to each app the chooser can offer, and then
 * the chooser opens.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.belsavia.yourlifeyourvoice.PdfActivity;
import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.common.AccordionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SafetyPlanFragment extends NavigationFragment {

	public View getContentView (LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_safety, null);

		Button email = (Button)view.findViewById(R.id.safety_email);
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailSelected();
			}
		});

		Button viewExample = (Button)view.findViewById(R.id.safety_example);
		viewExample.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exampleSelected();
			}
		});

		setupAccordionView(view, R.id.safety_about, R.string.safety_about_title, R.string.safety_about);
		setupAccordionView(view, R.id.safety_create, R.string.safety_create_title, R.string.safety_create);
		setupAccordionView(view, R.id.safety_use, R.string.safety_use_title, R.string.safety_use);

		setNavTitle("Safety Plan");
		setScreenName("Safety Plan");
		setupMenuButton();

		return view;
	}

	/**
	 * Fills one accordion with a title and body taken from string resources.
	 */
	private void setupAccordionView(View parent, int viewId, int title, int text) {
		AccordionView v = (AccordionView)parent.findViewById(viewId);
		v.setText(getString(title), getString(text));
	}

	protected void emailSelected() {

		// The analytics event is logged before the intent is built.
		trackEvent("contact_ylyv", "email", "safety plan");

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		email.putExtra(Intent.EXTRA_SUBJECT, "Safety Plan");

		Uri uri = getPDFUri();
		email.setType("application/pdf");
		email.putExtra(Intent.EXTRA_STREAM, uri);
		// This flag gives read access to the app that receives the intent.
		email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Intent chooser = Intent.createChooser(email, "Send email...");
		// The read grant on the intent may not reach apps picked through a chooser, so each
		// matching package is also granted access to the URI.
		List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivity(chooser);
	}

	protected void exampleSelected() {
		Intent i = new Intent(getActivity(), PdfActivity.class);
		// PdfActivity is given the asset path, so the example opens straight from the bundled
		// assets without a copy.
		i.putExtra(PdfActivity.EXTRAS_ASSET, "pdf/safety_plan.pdf");
		startActivity(i);
	}

	/**
	 * The asset is copied only when the file does not exist yet, so later sends reuse the same
	 * copy.
	 */
	protected Uri getPDFUri () {
		File publicDirectory = getActivity().getExternalFilesDir(null);
		File file = new File(publicDirectory, "safety_plan.pdf");

		if (!file.exists()) {
			try {
				copyPDF(file);
			} catch (IOException e) {
				Log.e("FILE", "Error: ", e);
				Toast.makeText(getActivity(), "An error occurred when trying to send the Safety Plan PDF.", Toast.LENGTH_LONG).show();
			}
		}

		// The authority string names the FileProvider the content URI is built for.
		return FileProvider.getUriForFile(getActivity(), "com.belsavia.yourlifeyourvoice.provider", file);
	}

	private void copyPDF(File output) throws IOException {
		AssetManager assetManager = getResources().getAssets();
		InputStream in = null;
		OutputStream out = null;

		try {
			in = assetManager.open("pdf/safety_plan.pdf");
			out = new FileOutputStream(output);

			// Copies in 1024-byte chunks until read returns -1, writing only as many bytes as each
			// read returned.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy is not kept, so the caller reports the error and the next send copies
			// again.
			output.delete();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy worked; the output is flushed before
			// it is closed.
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

}
