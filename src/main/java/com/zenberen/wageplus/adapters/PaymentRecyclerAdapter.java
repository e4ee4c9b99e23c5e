/*
 * Binds advance entries to RecyclerView rows of row_payment1 with the same two display modes as
 * the list-based payment adapter: summary mode shows the entry's summary name and hides photo and
 * designation, normal mode shows employee name, department and photo. Each bind fetches the
 * employee through EmployeeManager for department and photo. PaymentViewHolder finds the child
 * views once per inflated row, and row taps are forwarded to the listener given to
 * setClickListener.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.AdvanceEntry;

import java.util.ArrayList;

public class PaymentRecyclerAdapter extends RecyclerView.Adapter<PaymentRecyclerAdapter.PaymentViewHolder> {

    ArrayList<AdvanceEntry> payments;
    Context context;

    private AdvanceEntry payment;
    EmployeeManager employeeRepository;
    Employee employee;

    boolean showSummary = false;

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after binding still
     * receives clicks; a tap while it is null throws NullPointerException.
     */
    OnItemClickListener clickListener;

    /**
     * Looks each child view up once when the row is created, so binding only has to set values.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView idText;
        public TextView eidText;
        public TextView nameText;
        public TextView paidTodayText;
        public TextView narrationText;
        public TextView designationText;
        public ImageView imageView;

        public PaymentViewHolder(View itemView) {

            super(itemView);

            rootView = itemView;

            idText = itemView.findViewById(R.id.txtID);
            eidText = itemView.findViewById(R.id.txtEID);
            paidTodayText =  itemView.findViewById(R.id.txtPaidToday);
            narrationText =  itemView.findViewById(R.id.txtNarration);
            nameText =  itemView.findViewById(R.id.txtName);
            imageView = itemView.findViewById(R.id.img_profile);
            designationText = itemView.findViewById(R.id.txtDesignation);

        }

    }

    /**
     * Receives the tapped row's root view, not a position or an entry.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    /**
     * Keeps the caller's list itself; later changes to it show only after the usual RecyclerView
     * notify calls.
     */
    public PaymentRecyclerAdapter(Context context, ArrayList<AdvanceEntry> items, boolean summary) {

        this.context = context;
        this.payments = items;

        showSummary = summary;

        employeeRepository = new EmployeeManager(context);

    }

    @Override
    public int getItemCount() {

        // The row count follows the list's current size.
        return payments.size();

    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, final int pos) {

        // payment and employee are fields overwritten on each bind and describe only the last
        // bound row.
        payment = payments.get(pos);

        employee = employeeRepository.findEmployee(payment.getEmployeeId());

        holder.idText.setText(payment.getId());
        holder.eidText.setText(payment.getEmployeeId());

        if (showSummary) {

            holder.nameText.setText(payment.getSummaryName());
            holder.imageView.setVisibility(View.GONE);

        }
        else {

            holder.nameText.setText(payment.getEmployeeName());
            holder.imageView.setVisibility(View.VISIBLE);

        }
        holder.paidTodayText.setText(payment.getAmount());
        holder.narrationText.setText(payment.getNarration());

        // Both branches set visibility so a reused holder does not keep a hidden or shown
        // narration from its previous item.
        if (holder.narrationText.getText().length() == 0) {

            holder.narrationText.setVisibility(View.GONE);

        } else {

            holder.narrationText.setVisibility(View.VISIBLE);

        }

        // Designation shows only for a non-empty department outside summary mode; both other cases
        // hide it.
        if ((employee.getDepartment()).length() > 0)  {

            if (!showSummary) {

                holder.designationText.setVisibility(View.VISIBLE);
                holder.designationText.setText(employee.getDepartment());

            } else {

                holder.designationText.setVisibility(View.GONE);

            }

        }
        else {

            holder.designationText.setVisibility(View.GONE);

        }

        RequestBuilder<Drawable> requestBuilder;

        // Photos over 10 bytes load from the stored bytes; shorter ones use the placeholder, and
        // loading happens even when the image is hidden in summary mode.
        if(employee.getPhoto().length > 10) {

            requestBuilder = Glide.with(holder.rootView).load(employee.getPhoto());

        } else {

            requestBuilder = Glide.with(holder.rootView).load(R.drawable.profile_placeholder);

        }

        requestBuilder.into(holder.imageView);

        holder.imageView.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));

        // A new listener lambda is attached on every bind, replacing the one from the row's
        // previous item.
        holder.rootView.setOnClickListener(v -> clickListener.onItemClick(v));
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View source = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payment1, parent, false);

        return new PaymentViewHolder(source);

    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

}
