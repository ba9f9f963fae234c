/*
 * Shows an entry's earlier passwords in a RecyclerView, each with its change date and a copy
 * button. When the list is flagged as encrypted, each stored value is decrypted with the master
 * password, both for display and for copying. Copying puts the plain value on the clipboard and
 * arms a one-shot alarm that broadcasts to ClipboardCleaner after the configured delay.
 */
package com.melridor.manager.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.History;
import com.melridor.manager.util.ClipboardCleaner;

import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Held by reference and never changed here, so a caller that changes this list must refresh
     * the view itself.
     */
    private List<History> items;
    /**
     * True when the stored old passwords are ciphertext that must be decrypted before use.
     */
    private boolean encrypted;
    private Context context;

    public HistoryAdapter(final List<History> items,
                          final boolean encrypted,
                          final Context context) {

        this.items = items;
        this.encrypted = encrypted;
        this.context = context;
    }

    /**
     * The delay is in minutes and is converted to milliseconds: 2 gives 2 * 60 * 1000 = 120000 ms
     * from now. A delay of 0 or below turns clearing off. The PendingIntent uses the same request
     * code and intent every time, so a new copy replaces the earlier alarm and restarts the
     * countdown. ELAPSED_REALTIME does not wake the device; the alarm fires once the device is
     * awake.
     */
    public void scheduleClipboardClear() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int clipboardClearDelay = App.getInstance().getClipboardClearDelay();
        if (alarmManager != null && clipboardClearDelay > 0) {
            final Intent intent = new Intent(context, ClipboardCleaner.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + clipboardClearDelay * 60 * 1000,
                    pendingIntent);
        }
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final History history = items.get(position);
        if (encrypted) {
            // Decrypting at bind time keeps plaintext out of the list data itself.
            holder.passwordView.setText(EntryCrypto.decryptWithMasterPassword(history.getOldpwd()));
        } else {
            holder.passwordView.setText(history.getOldpwd());
        }

        // getChanageDate is read as epoch milliseconds and shown as month/day/year.
        final String dateDisplay = DateFormat.format("MM/dd/yyyy",
                new Date(history.getChanageDate())).toString();
        holder.updatedView.setText("Updated on : " + dateDisplay);


        // A new listener on every bind captures this position's history, so a recycled row never
        // copies the value of the item it showed before.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String value = "";
                // The value is decrypted again at click time rather than read back from the
                // displayed text.
                if (encrypted) {

                    value = EntryCrypto.decryptWithMasterPassword(history.getOldpwd());
                } else {
                    value = history.getOldpwd();
                }

                // Platform versions before Honeycomb only offer the older text clipboard API.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(value);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", value);
                    clipboard.setPrimaryClip(clip);
                }
                // Armed after the clipboard is written, so the countdown starts from this copy.
                scheduleClipboardClear();
                Toast.makeText(context, "Copied to Clipboard", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new HistoryViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three row views once per holder, so binds don't search the layout again.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView passwordView;
        TextView updatedView;
        ImageView copyButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            passwordView = itemView.findViewById(R.id.oldData);
            updatedView = itemView.findViewById(R.id.updatedOn);
            copyButton = itemView.findViewById(R.id.imageCopy);


        }


    }


}
