/*
 * Shows a PDF from the app's assets inside the navigation frame. The asset name comes from the
 * EXTRAS_ASSET intent extra, and the extras are read without a null check, so they must be
 * present.
 */
package com.belsavia.yourlifeyourvoice;

import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

public class PdfActivity extends DetailActivity
{
	public static final String EXTRAS_ASSET = "PdfActivity.EXTRAS_ASSET";

	@Override
	public View getContentView()
	{
		View contentView = getLayoutInflater().inflate(R.layout.fragment_pdf, null);
        PDFView pdfView = (PDFView)contentView.findViewById(R.id.pdf_viewer);
        
        setNavTitle("PDF");
        pdfView.fromAsset(getIntent().getExtras().getString(EXTRAS_ASSET)).load();
        
		return contentView;
	}
}
