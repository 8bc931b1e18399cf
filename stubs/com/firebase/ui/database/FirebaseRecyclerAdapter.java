// Stand-in for FirebaseUI's FirebaseRecyclerAdapter in its old constructor form, over androidx:
// mirrors a Query's children as rows, in the query's order, from its construction until cleanup().
package com.firebase.ui.database;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Class<T> modelClass;
    private final int layout;
    private final Class<VH> holderClass;
    private final Query query;
    private List<DataSnapshot> rows = new ArrayList<>();

    /**
     * This stub follows the query with a single value listener and compares whole lists. A shorter
     * list, or any changed key at an old position, yields notifyDataSetChanged, so removals and
     * moves never get item-level notices. FirebaseUI instead listens for child events and notifies
     * each insert, change, removal or move.
     */
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<DataSnapshot> old = rows, now = new ArrayList<>();
            for (DataSnapshot s : snapshot.getChildren()) now.add(s);
            rows = now;
            boolean sameKeys = now.size() >= old.size();
            for (int i = 0; sameKeys && i < old.size(); i++) {
                sameKeys = Objects.equals(old.get(i).getKey(), now.get(i).getKey());
            }
            if (!sameKeys) {
                notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < old.size(); i++) {
                if (!Objects.equals(old.get(i).getValue(), now.get(i).getValue())) notifyItemChanged(i);
            }
            if (now.size() > old.size()) notifyItemRangeInserted(old.size(), now.size() - old.size());
        }

        @Override
        public void onCancelled(DatabaseError error) { }
    };

    public FirebaseRecyclerAdapter(Class<T> modelClass, int layout, Class<VH> holderClass, Query query) {
        this.modelClass = modelClass;
        this.layout = layout;
        this.holderClass = holderClass;
        this.query = query;
        query.addValueEventListener(listener);
    }

    /** Stops listening to the query; the rows stay as they are. */
    public void cleanup() { query.removeEventListener(listener); }

    /** Binds one row: the holder, the row's value mapped onto the model, its position. */
    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    public T getItem(int position) { return rows.get(position).getValue(modelClass); }

    /** The reference of the row at this position. */
    public DatabaseReference getRef(int position) { return rows.get(position).getRef(); }

    @Override
    public int getItemCount() { return rows.size(); }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            Constructor<VH> c = holderClass.getDeclaredConstructor(View.class);
            c.setAccessible(true);
            return c.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't build " + holderClass.getName() + " from a View", e);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        populateViewHolder(holder, getItem(position), position);
    }

}
