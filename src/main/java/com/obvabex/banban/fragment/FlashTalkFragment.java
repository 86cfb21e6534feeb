/*
 * Shows the flash-talk page: an SVGA animation, a current-number label and a start button.
 * FlashPresenter loads the page data on creation and pushes the number through showNumber. Tapping
 * the animation or the button asks for microphone access; once it is granted, the presenter loads
 * a voice call, which it can hand back through showIncomingDialog.
 */
package com.obvabex.banban.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.fragment.BaseFragment2;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.VoiceDialog;
import com.app.util.Logger;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.obvabex.banban.R;
import com.obvabex.banban.view.FlashTalkView;
import com.obvabex.banban.dialog.IncomingCallDialog;
import com.obvabex.banban.presenter.FlashPresenter;

import java.util.List;

public class FlashTalkFragment extends BaseFragment2 implements FlashTalkView {

	private FlashPresenter presenter;
	private TextView tvCurrentNumber;
	private SVGAParser svgaParser;
	private SVGAImageView svga;
	private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
		@Override
		public void onComplete(com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
			com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(videoItem);
			svga.setImageDrawable(drawable);
			svga.startAnimation();
		}

		@Override
		public void onError() {
			Logger.debug("jdoe", "");
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_flash_talk, null);
		setRootView(rootView);
		tvCurrentNumber = (TextView) findView(R.id.tv_current_number);
		// Clears the label until the presenter supplies a number.
		showNumber("");
		svgaParser = new SVGAParser(getActivity());
		svga = (SVGAImageView) findView(R.id.svga);
		svgaParser.parse("flash_talk_voice.svga", svgaCallback);
		// Runs after the label lookup, so a showNumber callback finds tvCurrentNumber already set.
		presenter.loadFlash();
		return rootView;
	}

	@Override
	protected void initListeners() {
		findView(R.id.svga).setOnClickListener(clickListener);
		findView(R.id.tv_start_flash).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.svga:
				// Both views share one handler; isFastDoubleClick drops a quick second tap, so a
				// double tap makes a single request.
				case R.id.tv_start_flash: {
					if (!com.luck.picture.lib.tools.DoubleUtils.isFastDoubleClick()) {
						requestAudioPermission();//声音闪聊
					}
				}
				break;
			}
		}
	};

	public void requestAudioPermission() {
		// Asks with request code 200 and the audio rationale; the base class answers through
		// onPermissionsGranted.
		requestPermissions(200, new String[]{android.Manifest.permission.RECORD_AUDIO}, R.string.rationale_audio);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Runs the base handling first, then requests the voice call for any granted code.
		super.onPermissionsGranted(requestCode, perms);
		this.presenter.loadVoiceDialog();
	}

	@Override
	protected Presenter createPresenter() {
		if (presenter == null) {
			presenter = new FlashPresenter(this);
		}
		return presenter;
	}

	@Override
	public void showNumber(String number) {
		tvCurrentNumber.setText(number);
	}

	@Override
	public void showIncomingDialog(VoiceDialog voiceCall) {
		// Each call builds a new dialog for the given call and shows it.
		IncomingCallDialog dialog = new IncomingCallDialog(getContext(), voiceCall);
		dialog.show();
	}

}
