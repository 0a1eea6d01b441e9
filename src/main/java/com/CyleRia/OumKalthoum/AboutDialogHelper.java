package com.CyleRia.OumKalthoum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
	static AlertDialog createAboutDialog(Context context) {
		String titleStr = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

		// The themed wrapper both inflates the view and builds the dialog, so both take the
		// AboutDialog style; the plain context is used only to read strings and package info.
		Context wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View aboutView = View.inflate(wrapper, R.layout.about_dialog, null);

		TextView txtView = aboutView.findViewById(R.id.app_version);
		if (txtView != null) {
			// Html.fromHtml renders markup in the formatted string, so the bold tags given to the
			// developer line below show as bold; the developer view is also forced VISIBLE.
			txtView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
					getAppVersionName(context))));
		}

		txtView = aboutView.findViewById(R.id.app_developer);
		if (txtView != null) {
			txtView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
					"<b>Sample Developer</b>")));
			txtView.setVisibility(View.VISIBLE);
		}

		txtView = aboutView.findViewById(R.id.build_version);
		if (txtView != null) {
			txtView.setText(context.getString(R.string.about_dialog_build_version,
					"4.6.2/336"));
		}

		txtView = aboutView.findViewById(R.id.copyright);
		if (txtView != null) {
			txtView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		}

		View v = aboutView.findViewById(R.id.about_separator);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}

		v = aboutView.findViewById(R.id.about_andromo);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

		v = aboutView.findViewById(R.id.andromo_logo);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

		v = aboutView.findViewById(R.id.andromo_banner);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

		txtView = aboutView.findViewById(R.id.custom_text);
		if (txtView != null) {
			txtView.setVisibility(View.GONE);
		}

		AnalyticsSettings.isEnabled();
		v = aboutView.findViewById(R.id.analytics_notice);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

		return new AlertDialog.Builder(wrapper)
				.setTitle(titleStr)
				.setView(aboutView)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(R.drawable.ic_launcher_icon).create();
	}

	private static String getAppVersionName(Context context) {
		String result = "";
		try {
			// Reads versionName of this app's own package; if the lookup throws
			// NameNotFoundException, the empty string set above is returned.
			result = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}

		return result;
	}
}
