/*
 * Lists voice recordings in a RecyclerView and wires each row to sharing, removal and playback.
 * The adapter holds the caller's list by reference, so removeRecord changes that same list and
 * then tells the RecyclerView which row went. onCreateViewHolder and onBindViewHolder only forward
 * to the typed createRecordViewHolder and bindRecord. A row's remove button only reports the
 * record and its position to OnRemoveListener; the list itself changes only when removeRecord is
 * called.
 */
package dictionary.english.keywords5000.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dictionary.english.keywords5000.R;
import dictionary.english.keywords5000.data.model.VoiceRecord;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, not copied, and read directly by getItemCount and bindRecord, so any
     * change made to it outside the adapter needs a matching notify call.
     */
    private ArrayList<VoiceRecord> records;
    private OnRemoveListener listener;

    public RecordAdapter(Context context, ArrayList<VoiceRecord> records, OnRemoveListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; parent is still
        // passed so the layout's root parameters are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_record, parent, false);
        RecordViewHolder viewHolder = new RecordViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder here comes from createRecordViewHolder, so this cast always holds.
        bindRecord((RecordViewHolder) viewHolder, position);
    }

    public void bindRecord(RecordViewHolder holder, final int position) {

        final VoiceRecord record = records.get(position);

        holder.titleText.setText(record.getName());

        // The stored createdAt ("yyyy-MM-dd HH:mm:ss") is shown as "HH:mm yyyy/MM/dd". A value
        // that does not match throws ParseException, and the created text is then left as it was.
        SimpleDateFormat formatTo = new SimpleDateFormat("HH:mm yyyy/MM/dd");
        SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date getDate = formatFrom.parse(record.getCreatedAt());
            String getString = formatTo.format(getDate);
            holder.createdText.setText(getString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Hidden on every bind, so no row shows the play-time text.
        holder.timePlayText.setVisibility(View.GONE);

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share sends a file URI for the stored path through a chooser titled "Share
                // to"; unlike the row tap below, it does not check that the file exists.
                File recordFile = new File(record.getFilePath());
                Intent sharingIntent = new Intent(Intent.ACTION_SEND)
                        .setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(recordFile));
                context.startActivity(Intent.createChooser(sharingIntent, "Share to"));
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; the record is passed too, so the
                // owner can hand it to removeRecord, which looks it up by equality.
                listener.onRecordAction(record, position);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final File recordFile = new File(record.getFilePath());

                // Each tap plays from the stored path with a new MediaPlayer, released when it
                // completes or fails to load. prepare runs synchronously before start.
                if (recordFile.exists()) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(record.getFilePath());
                        mediaPlayer.prepare();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                        // Returning here skips the toast, so the toast shows both when the file is
                        // missing and when setDataSource or prepare throws IOException, after the
                        // player has been released.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                    }
                }
                Toast.makeText(context, "File does not exist", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The record must be in the list: indexOf finds the first element equal by equals, and a
     * missing record gives -1, which remove rejects with IndexOutOfBoundsException.
     * notifyItemRemoved updates just that one row instead of rebinding the whole list.
     */
    public void removeRecord (VoiceRecord record) {
        int position = records.indexOf(record);
        records.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Callback for a row's remove button; the adapter changes nothing itself when this fires.
     */
    public abstract static class OnRemoveListener {
        public abstract void onRecordAction(VoiceRecord record, int position);
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView playButton;
        public ImageView removeButton;
        public ImageView shareButton;
        public TextView titleText;
        public TextView timePlayText;
        public TextView createdText;

        /**
         * Each lookup is cast to the widget type the row layout must use there; a different type
         * throws ClassCastException when the holder is created.
         */
        public RecordViewHolder(View v) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.rlItem);
            titleText = (TextView) v.findViewById(R.id.tvTitle);
            createdText = (TextView) v.findViewById(R.id.tvCreated);
            removeButton = (ImageView) v.findViewById(R.id.ivRemove);
            playButton = (ImageView) v.findViewById(R.id.ivPlay);
            shareButton = (ImageView) v.findViewById(R.id.ivShare);
            timePlayText = (TextView) v.findViewById(R.id.tvTimePlay);
        }
    }
}
