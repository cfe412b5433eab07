/*
 * Binds a ChatModel list to three row layouts chosen by getItemViewType. getView inflates and
 * scales a row only when there is no recycled view. It then fills either the notice text or the
 * time, content and image. Images are decoded from the local address at reduced size. Voice rows
 * play their address through one AudioPlayer shared by all rows.
 */
package com.student.chatmodule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.g.AudioPlayer;
import com.student.chatmodule.model.ChatModel;
import com.student.chatmodule.util.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The chat rows: own (mediaType 0) and other side (1) text, file, image, voice and resource
 * messages, and notices (fileSize 1 waiting, 2 done).
 */
public class ChatAdapter extends BaseAdapter {
    /**
     * Indexed by view type 0, 1 and 2, and its length is the view type count, so a new row type
     * needs its layout added here.
     */
    private static final int[] LAYOUTS = {R.layout.item_chat_own, R.layout.item_chat_other, R.layout.item_chat_notice};
    private final Context context;
    private final List<ChatModel> models;
    /**
     * One player serves the whole list; every voice row plays through this same instance.
     */
    private final AudioPlayer player = new AudioPlayer();

    public ChatAdapter(Context context, List<ChatModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public ChatModel getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUTS.length;
    }

    @Override
    public int getItemViewType(int position) {
        ChatModel model = models.get(position);
        // The notice check comes first, so any positive fileSize gives type 2 whatever the
        // mediaType. Otherwise mediaType 0 gives 0 and every other value gives 1.
        return model.getFileSize() > 0 ? 2 : model.getMediaType() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatModel model = models.get(position);
        int viewType = getItemViewType(position);
        // Recycled views come per view type, so a convertView already has the right layout and was
        // scaled when it was inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LAYOUTS[viewType], parent, false);
            ScreenUtils.scaleView(convertView);
        }
        // Notices show only their content; fileSize 1 takes the waiting color and any other
        // positive value the done color.
        if (viewType == 2) {
            TextView notice = (TextView) convertView.findViewById(R.id.tv_chat_notice);
            notice.setText(model.getContent());
            notice.setBackgroundResource(model.getFileSize() == 1 ? R.color.chat_notice_wait : R.color.chat_notice_done);
            return convertView;
        }
        ((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(model.getTime());
        TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_chat_image);
        // Only image messages (type 2) are decoded. A missing file or a failed decode leaves
        // bitmap null, and the row then shows its text instead.
        Bitmap bitmap = model.getType() == 2 ? decode(model.getAddress()) : null;
        // Set on every bind, including to null, so a recycled row does not keep the previous
        // image.
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        content.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
        content.setText(describe(model));
        // The listener is reset on every bind too: non-voice rows get null, so a recycled row does
        // not keep a voice row's playback click.
        content.setOnClickListener(model.getType() != 3 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play(model.getAddress());
            }
        });
        return convertView;
    }

    /**
     * Builds the row text by type. 0 gives the content. 1 gives the filename, or else the last
     * path part of the content. 2 gives the file name of the content and 3 the file URL. Any other
     * type gives the filename, followed by " · " and the path when a path is present.
     */
    private static String describe(ChatModel model) {
        switch (model.getType()) {
            case 0:
                return model.getContent();
            case 1:
                return "[文件] " + (model.getFilename() != null ? model.getFilename() : new File(model.getContent()).getName());
            case 2:
                return "[图片] " + new File(model.getContent()).getName();
            case 3:
                return "[语音] " + model.getFileUrl();
            default:
                return "[资源] " + model.getFilename() + (model.getFilePath() != null ? " · " + model.getFilePath() : "");
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second uses inSampleSize =
     * longer side / 240, at least 1. For example, 1000x800 gives 4, about 250x200, and a 200-pixel
     * image gives 0, raised to 1, so it stays full size.
     */
    private static Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the call only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 240);
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    /**
     * try-with-resources closes the stream. An IOException gives null, and so does a file
     * BitmapFactory cannot decode.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
