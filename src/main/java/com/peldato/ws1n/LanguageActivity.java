/*
 * Lists seven app languages with flag and name, marking the current app locale. Tapping a row
 * selects that language; tapping the selected row clears the choice, passing null to setAppLocal.
 * onResume moves the system language's row to the top. DataHolder objects carry each row's data
 * and checked flag, and the static get finds one by language code.
 */
package com.peldato.ws1n;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldato.swipeitem.DividerItemDecoration;
import com.peldato.ws1n.baseactivity.Activity1JPush;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageActivity extends Activity1JPush {

    /**
     * Created in onCreate; onResume reorders its list.
     */
    private MAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initTopBar(getString(R.string.language_setting));
        RecyclerView mRecyclerView = (RecyclerView) findViewById(android.R.id.list);
        mAdapter = new MAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.topLanguage();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView textView;
        ImageView checkedView;

        public Holder(View itemView) {
            super(itemView);
            logoImage = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text);
            checkedView = (ImageView) itemView.findViewById(R.id.checked_view);
        }
    }

    private class MAdapter extends RecyclerView.Adapter<Holder> {

        /**
         * Row order; topLanguage can move one entry to the front.
         */
        private List<DataHolder> mList = new ArrayList<>();
        /**
         * The row currently selected, or null when no app locale is set; kept as an object so it
         * survives reordering.
         */
        private DataHolder checkedDataHolder;

        public MAdapter() {
            mList.add(new DataHolder("en", R.drawable.english, R.string.english));
            mList.add(new DataHolder("zh", R.drawable.chinese, R.string.chinese));
            mList.add(new DataHolder("da", R.drawable.danish, R.string.danish));
            mList.add(new DataHolder("es", R.drawable.spain, R.string.spain));
            mList.add(new DataHolder("de", R.drawable.german, R.string.german));
            mList.add(new DataHolder("it", R.drawable.it, R.string.italiano));
            mList.add(new DataHolder("fr", R.drawable.fran, R.string.francais));
            // A null app locale leaves every row unchecked.
            Locale appLocal = getAppLocal();
            if (appLocal != null) {
                checkedDataHolder = get(mList, appLocal.getLanguage());
                checkedDataHolder.setChecked(true);
            }
        }

        // Moves the system language to the top of the list
        void topLanguage() {
            // E.g. system language "fr" sits at index 6 and moves to 0; a language already first
            // or not in the list leaves the order alone.
            DataHolder dataHolder = get(mList, java.util.Locale.getDefault().getLanguage());
            if (dataHolder != null) {
                int index = mList.indexOf(dataHolder);
                if (index > 0) {
                    mList.remove(dataHolder);
                    mList.add(0, dataHolder);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_language_item, parent, false));
        }

        // A DataHolder payload only refreshes the check mark
        @Override
        public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
            // Click handling passes the DataHolder itself as payload; with no payload or several
            // merged ones, the full bind runs instead.
            if (payloads != null && payloads.size() == 1) {
                if (payloads.get(0) instanceof DataHolder) {
                    DataHolder dataHolder = (DataHolder) payloads.get(0);
                    holder.checkedView.setVisibility(dataHolder.isChecked() ? View.VISIBLE : View.INVISIBLE);
                    return;
                }
            }
            // The default three-argument bind calls the two-argument bind below.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final DataHolder dataHolder = mList.get(position);
            holder.logoImage.setImageResource(dataHolder.getDrawableId());
            holder.textView.setText(dataHolder.getNameId());
            holder.checkedView.setVisibility(dataHolder.isChecked() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    // No position while a data change waits for the next layout.
                    if (p == RecyclerView.NO_POSITION) return;
                    DataHolder newDataHolder = mList.get(p);
                    // Looked up by object, so it stays correct after topLanguage has moved rows;
                    // -1 when nothing is selected.
                    int last = checkedDataHolder == null ? -1 : mList.indexOf(checkedDataHolder);
                    // E.g. "en" selected at 0, tap "de" at 4: row 0 is unchecked, row 4 checked,
                    // and the app locale becomes "de". Tapping "de" again unchecks it and sets the
                    // locale to null.
                    if (last != p) {
                        if (last != -1) {
                            mList.get(last).setChecked(false);
                            notifyItemChanged(last, mList.get(last));
                        }
                        newDataHolder.setChecked(true);
                        notifyItemChanged(p, newDataHolder);
                    } else {
                        newDataHolder.setChecked(false);
                        notifyItemChanged(p, newDataHolder);
                        // Marks the cleared choice for the two steps below.
                        p = -1;
                    }
                    if (p == -1) {
                        setAppLocal(null);
                    } else {
                        setAppLocal(new Locale(newDataHolder.getLanguage()));
                    }
                    // Tracks the new selection, or none after clearing.
                    checkedDataHolder = p != -1 ? mList.get(p) : null;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Returns the first row with that exact language code, or null for a null code or no match.
     */
    public static DataHolder get(List<DataHolder> list, String language) {
        if (language == null) {
            return null;
        }
        for (DataHolder dataHolder : list) {
            if (language.equals(dataHolder.getLanguage())) {
                return dataHolder;
            }
        }
        return null;
    }

    /**
     * One language row: its code, flag drawable, name string and whether it is the selected one.
     */
    private class DataHolder {

        private boolean isChecked;
        private int drawableId;
        private int nameId;
        private String language;

        public DataHolder(String language, int drawableId, int nameId) {
            this.language = language;
            this.drawableId = drawableId;
            this.nameId = nameId;
        }

        public String getLanguage() {
            return language;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getNameId() {
            return nameId;
        }
    }

}
