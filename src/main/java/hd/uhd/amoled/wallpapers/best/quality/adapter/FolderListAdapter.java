/*
 * Lists folder path strings, one text row each with a delete icon, backed by the list passed to
 * the constructor, which getPaths returns as the same object. A delete tap only hands the row's
 * path to the registered DeleteListener and the adapter never removes it itself, so updating the
 * list and notifying the adapter are left to the listener.
 */
package hd.uhd.amoled.wallpapers.best.quality.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.uhd.amoled.wallpapers.best.quality.R;

import java.util.ArrayList;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder> {

    private ArrayList<String> paths;
    private DeleteListener listener;

    public FolderListAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }
    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return paths.size();
    }

    public ArrayList<String> getPaths() {
        return paths;
    }


    @Override
    public void onBindViewHolder(FolderListAdapter.FolderViewHolder holder, int position) {
holder.pathText.setText(paths.get(position));
    }

    @Override
    public FolderListAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_folder_list, parent, false);
        return new FolderViewHolder(view);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView pathText;
        private ImageView deleteButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            pathText = itemView.findViewById(R.id.view_path_tx);
            deleteButton = itemView.findViewById(R.id.view_delete_option);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reading the live position reports the right path after earlier rows move;
                    // with no listener, or while the row is being removed (NO_POSITION), the tap
                    // does nothing.
                    int pos = getAdapterPosition();

                    if (listener != null && pos != RecyclerView.NO_POSITION) {
                        listener.onDelete(paths.get(pos));

                    }
                }
            });
        }
    }

    public interface DeleteListener {
        void onDelete(String path);
    }
}
