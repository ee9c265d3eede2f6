/*
 * Holds one day's payment summary for an admin list row. It keeps a date, cash, digital and total
 * amounts as display strings, plus that day's individual payment entries. Values are set once in
 * the constructor and only read back through getters.
 */
package com.calrerex.android.recyclerviews;

import java.util.List;

public class AdminPaymentsRecyclerView {
    private String Date;
    private String TotalCash;
    private String TotalDigital;
    /**
     * Stored as given and not computed from the cash and digital fields, so the caller keeps the
     * three consistent.
     */
    private String TotalPayment;
    private List<SingleDailyPaymentsRecyclerView>  singleDailyPaymentsRecyclerViews;

    public AdminPaymentsRecyclerView(String date, String totalCash, String totalDigital, String totalPayment, List<SingleDailyPaymentsRecyclerView> singleDailyPaymentsRecyclerViews) {
        Date = date;
        TotalCash = totalCash;
        TotalDigital = totalDigital;
        TotalPayment = totalPayment;
        // The list reference is kept and returned as is, so later changes by the caller show
        // through getSingleDailyPaymentsRecyclerViews.
        this.singleDailyPaymentsRecyclerViews = singleDailyPaymentsRecyclerViews;
    }

    public String getDate() {
        return Date;
    }

    public String getTotalCash() {
        return TotalCash;
    }

    public String getTotalDigital() {
        return TotalDigital;
    }

    public String getTotalPayment() {
        return TotalPayment;
    }

    public List<SingleDailyPaymentsRecyclerView> getSingleDailyPaymentsRecyclerViews() {
        return singleDailyPaymentsRecyclerViews;
    }
}
