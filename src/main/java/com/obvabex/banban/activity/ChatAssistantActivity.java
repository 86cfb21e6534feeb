/*
 * Manages the chat assistant's auto-reply entries and the switch that turns the assistant on or
 * off. The switch starts from the Property passed in as the screen parameter, and the entry list
 * is loaded through the presenter. Text and audio entries are added in separate screens opened
 * with request codes 18 and 19. When one of those returns OK, the list is fetched again. Images
 * come from a gallery picker with request code 188, and the first chosen file is handed to the
 * presenter for upload. playAudio plays an entry's content with a player that is created once and
 * then reused.
 */
package com.obvabex.banban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.ansen.chatinput.voice.VoicePlayer;
import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.ChatAssistant;
import com.app.model.protocol.bean.Property;
import com.app.util.Logger;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvabex.banban.R;
import com.obvabex.banban.adapter.ChatAssistantAdapter;
import com.obvabex.banban.iview.ChatAssistantView;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.dialog.CategoryDialog;
import com.obvabex.banban.dialog.TipDialog;
import com.obvabex.banban.presenter.ChatAssistantPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天助手Activity
 */
public class ChatAssistantActivity extends SimpleCoreActivity implements ChatAssistantView {
    private SwitchButton assistantSwitch;
    private RecyclerView recyclerView;
    private ChatAssistantAdapter adapter;
    /**
     * Created on the first playAudio call that has non-empty content, then reused for later plays.
     */
    private VoicePlayer audioPlayer;
    private ChatAssistantPresenter presenter;

    /**
     * One listener serves both title-bar buttons, which are told apart by view id.
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.view_top_left://返回
                    finish();
                    break;
                case R.id.view_top_right://问号
                    TipDialog dialog=new TipDialog(ChatAssistantActivity.this, R.string.after_opening_chat_assistant_auto_reply,R.string.got_it);
                    dialog.setTitle(R.string.chat_assistant_explain);
                    dialog.show();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.sb_chat_assistant) {
                if(isChecked){//开启
                    // Turning the switch on with no entries is refused: a toast is shown and the
                    // switch is set back without an event, so no update request is sent. Turning
                    // it off always goes through.
                    if (presenter.getAssistants().size() <= 0) {
                        showToast(R.string.start_chat_assistant_explain);
                        assistantSwitch.setCheckedNoEvent(false);
                        return;
                    }
                }
                // Checked is sent as 1 and unchecked as 0, the same encoding read from
                // getChat_assistant in onCreateContent.
                presenter.updateChatAssistant(isChecked ? 1 : 0);
            }
        }
    };


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat_assistant);
        super.onCreateContent(savedInstanceState);
        assistantSwitch = findViewById(R.id.sb_chat_assistant);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAssistantAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // The screen must be opened with a Property as its parameter; any other object makes this
        // cast throw.
        Property property = (Property) getParam();
        // Set without an event so showing the stored state does not send an updateChatAssistant request.
        assistantSwitch.setCheckedNoEvent(property.getChat_assistant() == 1);
        // Fetches the entries that fill the adapter and that the switch listener checks before
        // allowing the switch on.
        presenter.getChatAssistant();
    }


    @Override
    protected void addViewAction() {
        setTitle(R.string.chat_assistant);
        setLeftPic(R.mipmap.icon_title_back, topClickListener);
        setRightPic(R.mipmap.icon_question, topClickListener);
        assistantSwitch.setOnCheckedChangeListener(switchListener);
    }

    @Override
    protected Presenter getPresenter() {
        if(presenter == null){
            presenter = new ChatAssistantPresenter(this);
        }
        return presenter;
    }

    @Override
    public void showEmpty(boolean refreshAll) {
        // The refreshAll flag is ignored; the whole list is redrawn either way.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAddContentDialog(int position) {
        // The order of items matters, because dialogListener matches on index: 0 is text, 1 is
        // audio and 2 is image. Cancel at index 3 matches no branch, so nothing happens.
        List<ActionItem> itemList = new ArrayList<>();
        itemList.add(new ActionItem(getString(R.string.text)));
        itemList.add(new ActionItem(getString(R.string.audio)));
        itemList.add(new ActionItem(getString(R.string.image)));
        itemList.add(new ActionItem(getString(R.string.cancel)));
        CategoryDialog dialog = new CategoryDialog(this, itemList);
        dialog.setOnCategorySelectListener(dialogListener);
        dialog.show();
    }

    private CategoryDialog.OnCategorySelectListener dialogListener = new CategoryDialog.OnCategorySelectListener() {
        @Override
        public void onCategorySelected(int position, ActionItem item) {
            if (position == 0) {//文字
                // Codes 18 and 19 here must match the checks in onActivityResult, or a returning
                // add screen will not reload the list.
                goToForResult(AddTextActivity.class, 18);
            } else if (position == 1) {//语音
                goToForResult(AddAudioActivity.class, 19);
            } else if (position == 2) {//图片
                openPicturePicker();
            }
        }
    };

    @Override
    public void playAudio(int position) {
        ChatAssistant assistant = presenter.getAssistant(position);
        // An entry with empty content returns early, before any player is created.
        if (TextUtils.isEmpty(assistant.getContent())) return;
        if (audioPlayer == null) {
            audioPlayer = new VoicePlayer();
        }
        Logger.log("chatlog", "播放地址:" + assistant.getContent());
        audioPlayer.play(this, assistant.getContent());
    }


    /**
     * 图片
     */
    protected void openPicturePicker() {
        // The picker requires exactly one image (both min and max are 1) and allows the camera,
        // with cropping and compression off. Its result comes back to onActivityResult under
        // request code 188.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .enableCrop(false)
                .compress(false)
                .hideBottomControls(true)
                .isGif(true)
                .minimumCompressSize(100)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(false)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is dropped for every request code, so nothing is reloaded
        // or uploaded.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 18 || requestCode == 19) {//文本、音频
            // The add screens have made the entry on the server; the list is loaded again.
            presenter.getChatAssistant();
        } else if (requestCode == 188) {//图片
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // An empty or missing selection ends here without an upload.
            if (selectList == null || selectList.size() <= 0)
                return;
            // Only the first item is used, which fits maxSelectNum being 1.
            LocalMedia localMedia = selectList.get(0);
            presenter.uploadImage(localMedia);
        }
    }
}
