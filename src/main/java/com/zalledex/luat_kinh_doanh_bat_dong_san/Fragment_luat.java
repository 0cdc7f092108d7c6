/*
 * Shows one law as an expandable table of contents: the header details come from the asset
 * thongtin.txt and the chapter and article lines from menu.txt, and both are read once in
 * onViewCreated after every view and list has been bound. Chapter headings split the menu lines
 * into groups, and each group's articles are kept in a map keyed by the heading text. Typing in
 * the search box runs Timkiem one second after the last keystroke; it fills a parallel set of
 * lists with highlighted matches and swaps the list's adapter. Firebase nodes supply a greeting
 * banner, its link, and an ad image, and the ad is shown only on the first view creation within
 * each clock hour. onDestroyView cancels the pending search and detaches the greeting listener.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalledex.luat_kinh_doanh_bat_dong_san.adapter.ExpanListView_adapter;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fragment_luat extends Fragment {
    public static final int TIME_COUNTER = 4;
    DatabaseReference mData;
    /**
     * Kept so onDestroyView can detach the same listener from the same child path.
     */
    ValueEventListener loichaoListener;
    /**
     * The pending search; a new one replaces it after each edit, and any earlier one is cancelled
     * first.
     */
    Timer timer;
    /**
     * Non-empty lines of thongtin.txt: indexes 0 to 6 are fixed header fields, and anything from
     * index 7 on is the consolidation note.
     */
    ArrayList<String> thongtin;
    TextView Txt_luat_luat,
             Txt_tenluat_luat,
             Txt_tenluat_thongtin_title,
             Txt_sohieu,
             Txt_ngaybanhanh,
             Txt_ngaycongbao,
             Txt_ngayhieuluc,
             Txt_coquanbanhanh,
             Txt_thongtinhopnhat,
             Txt_loichao_luat;
    ExpandableListView ListView_luat;
    EditText Edt_timkiem_luat;
    Button Btn_thongtin_luat,
            Btn_dongquangcao_luat;
    /**
     * Adapter is backed by DS_chuong/DS_dieu and Adapter_timkiem by the search lists; Timkiem
     * decides which one the list shows.
     */
    ExpanListView_adapter Adapter,
            Adapter_timkiem;
    ConstraintLayout Constran_thongtin, Constran_quangcao_luat;
    ImageView Img_quangcaoluat;
    /**
     * Every raw line of menu.txt, empty ones included; themchuong_dieu appends to it and Themdieu
     * scans it again for each group.
     */
    ArrayList<String> danhsach_menu; // khi doc menu
    /**
     * DS_chuong_timkiem keeps one entry per chapter at the same index, holding the chapter title
     * if anything in it matched and the index as text otherwise.
     */
    ArrayList<String> DS_chuong, DS_chuong_timkiem;
    /**
     * Maps each heading (or search key) to its article lines, in file order.
     */
    HashMap<String, ArrayList<String>> DS_dieu, DS_dieu_timkiem;

    // Khi quang cao
    Integer ngaygiohientai, ngaygiotaidanhsach;
    /**
     * Both are the same default preferences: mLay is only read and sp only edited.
     */
    SharedPreferences mLay, sp;
    SharedPreferences.Editor spLuu;
    /**
     * Static, so the count is shared by every instance of this fragment and survives view
     * recreation.
     */
    public static int adCounter; // Tang len moi lan tao view

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Xac dinh layout
        return inflater.inflate(R.layout.fragment_luat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Khai bao
        Txt_loichao_luat = view.findViewById(R.id.Txt_loichao_luat);

        Txt_tenluat_thongtin_title = view.findViewById(R.id.Txt_tenluat_thongtin_title);
        Txt_tenluat_luat = view.findViewById(R.id.Txt_tenluat_luat);
        Txt_luat_luat = view.findViewById(R.id.Txt_luat_luat);
        Txt_thongtinhopnhat = view.findViewById(R.id.Txt_thongtinhopnhat);
        Txt_coquanbanhanh = view.findViewById(R.id.Txt_coquanbanhanh);
        Txt_ngayhieuluc = view.findViewById(R.id.Txt_ngayhieuluc);
        Txt_ngaycongbao = view.findViewById(R.id.Txt_ngaycongbao);
        Txt_ngaybanhanh = view.findViewById(R.id.Txt_ngaybanhanh);
        Txt_sohieu = view.findViewById(R.id.Txt_sohieu);

        ListView_luat = view.findViewById(R.id.ListView_luat);

        mData = FirebaseDatabase.getInstance().getReference();

        thongtin = new ArrayList<>();
        danhsach_menu = new ArrayList<>();
        DS_chuong = new ArrayList<>();
        DS_chuong_timkiem = new ArrayList<>();
        DS_dieu = new HashMap<>();
        DS_dieu_timkiem = new HashMap<>();

        // Both adapters start on empty lists; themchuong_dieu later installs a fresh Adapter once
        // the menu is parsed.
        Adapter = new ExpanListView_adapter(getActivity(), DS_chuong, DS_dieu);
        Adapter_timkiem = new ExpanListView_adapter(getActivity(), DS_chuong_timkiem, DS_dieu_timkiem);
        ListView_luat.setAdapter(Adapter);

        Edt_timkiem_luat = view.findViewById(R.id.Edt_timkiem_luat);
        Btn_thongtin_luat = view.findViewById(R.id.Btn_timkiem_luat);

        Btn_dongquangcao_luat = view.findViewById(R.id.Btn_dongquangcao_luat);
        Constran_quangcao_luat = view.findViewById(R.id.Constran_quangcao_luat);
        Constran_thongtin = view.findViewById(R.id.Constran_thongtin);
        Img_quangcaoluat = view.findViewById(R.id.Img_quangcaoluat);
        // > Xong Khai bao
        // Lay loi chao
        loichaoListener = mData.child("Gioi_thieu").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The banner shows only when the node has a value whose text is longer than 2
                // characters; for example, "ok" hides it, and so do a missing value and a
                // cancelled read.
                if (dataSnapshot.getValue() != null) {

                    if (dataSnapshot.getValue().toString().length() > 2) {
                        Txt_loichao_luat.setVisibility(View.VISIBLE);
                        Txt_loichao_luat.setText(dataSnapshot.getValue().toString());
                    } else {
                        Txt_loichao_luat.setVisibility(View.GONE);
                    }
                } else {
                    Txt_loichao_luat.setVisibility(View.GONE);
                }

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Txt_loichao_luat.setVisibility(View.GONE);
            }
        });
        Txt_loichao_luat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read once per tap and opened only while the screen is still attached.
                mData.child("Gioi_thieu_link").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue() != null && getActivity() != null) {
                            // Any value containing "http" anywhere is opened; other values are
                            // ignored without feedback.
                            if (snapshot.getValue().toString().contains("http")) { // Kiem tra co http
                                // mo link
                                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(snapshot.getValue().toString()));
                                startActivity(browseIntent);
                            }
                        }

                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        });

        // Quang cao
        Constran_quangcao_luat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the overlay dismisses the ad; INVISIBLE keeps its layout
                // space, unlike GONE.
                Constran_quangcao_luat.setVisibility(View.INVISIBLE);
            }
        });
        Btn_dongquangcao_luat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constran_quangcao_luat.setVisibility(View.INVISIBLE);
            }
        });
        Img_quangcaoluat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target link is read once per tap; the overlay is hidden at once below,
                // without waiting for this read to return.
                mData.child("quangcaolink").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null && getActivity() != null) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(dataSnapshot.getValue().toString()));
                            getActivity().startActivity(i);
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                Constran_quangcao_luat.setVisibility(View.INVISIBLE);
            }
        });
        mLay = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        spLuu = sp.edit();

        // A ten-digit year-month-day-hour number that changes each hour and stays below the int
        // limit, so parseInt does not overflow.
        ngaygiohientai = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(Calendar.getInstance().getTime())); // ngay, gio
        // Defaults to 0 when nothing has been saved, so the first launch never equals the current
        // hour and the ad path runs.
        ngaygiotaidanhsach = mLay.getInt("ngaygiotai", 0);
        // Kiem tra gio de hien thi quang  cao:
        if (ngaygiotaidanhsach.equals(ngaygiohientai)) {
            // Same hour as the last stored value: the ad has already had its chance this hour.
            Constran_quangcao_luat.setVisibility(View.INVISIBLE);
        } else {
            // Stores the current hour before the ad loads, so later views in the same hour skip
            // it; apply queues the write and commit then writes synchronously.
            spLuu.remove("ngaygiotai");
            spLuu.putInt("ngaygiotai", ngaygiohientai);
            spLuu.apply();
            spLuu.commit();

            // Xuat hien quang cao
                // Lay den url nay:
            mData.child("quangcao").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue() != null) {
                        // "KHONG" or any value shorter than 3 characters hides the ad; any other
                        // value is loaded as an image address by Picasso, and a missing value
                        // leaves the visibility unchanged.
                        if (dataSnapshot.getValue().toString().equals("KHONG") || dataSnapshot.getValue().toString().length() < 3) {
                            Constran_quangcao_luat.setVisibility(View.INVISIBLE); // khong hien thi
                        } else {
                            Constran_quangcao_luat.setVisibility(View.VISIBLE); // hien quang cao
                            Picasso.get().load(dataSnapshot.getValue().toString()).into(Img_quangcaoluat);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        // Incremented on every view creation, whatever happened with the ad.
        adCounter++;

        Edt_timkiem_luat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here, and scheduling anew in afterTextChanged, debounces the search:
                // typing "abc" quickly cancels two timers, and only the one started after "c"
                // fires, 1 s later.
                if( timer != null ) timer.cancel();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Doi 1 giay sau lan go cuoi roi moi tim kiem
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, and Timkiem changes views and
                        // adapters, so it is sent to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Timkiem();
                            }
                        });
                    }
                }, 1000);
            }

        });

        // Dinh dang thong tin:
        Doc_thongtinluat();
        // Them danh sach chuong vao mang
        themchuong_dieu();
        // set su kien click
        ListView_luat.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //chon dieu
                String dieuluat = "";
                // Reads from the unfiltered lists even while the search adapter is shown; Timkiem
                // keeps one group per chapter and one child per article, so the positions still
                // match and the plain text is sent rather than the highlighted one.
                dieuluat = DS_dieu.get(DS_chuong.get(groupPosition)).get(childPosition);
                // Mo popup:
                Intent noidungluat = new Intent(getContext(), Noi_dung_luat.class);
                // Only the first 12 characters identify the article; for example, "Article 5.
                // Scope" is sent as "Article 5. S".
                if (dieuluat.length() > 12) {
                    noidungluat.putExtra("dieuluat", dieuluat.substring(0, 12));
                } else {
                    noidungluat.putExtra("dieuluat", dieuluat);
                }
                startActivity(noidungluat);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still applies.
                return false;
            }
        });

        Btn_thongtin_luat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button only reveals the details panel; tapping the panel itself hides
                // it again.
                Constran_thongtin.setVisibility(View.VISIBLE);
            }
        });
        Constran_thongtin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constran_thongtin.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The pending search and the greeting's listener end with the view that they update.
        if (timer != null) timer.cancel();
        // Uses the same "Gioi_thieu" child as the registration, so the listener stops updating
        // views that are being destroyed.
        mData.child("Gioi_thieu").removeEventListener(loichaoListener);
        super.onDestroyView();
    }
    /**
     * Needs at least 7 non-empty lines in thongtin.txt, because indexes 0 to 6 are read without a
     * size check; a read error is printed and whatever lines were read before it are kept.
     */
    private void Doc_thongtinluat() {
        // Doc thong tin trong txt
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("thongtin.txt")));
            String mString;
            while ((mString = reader.readLine()) != null) {
                if (mString.length() != 0) { // khong rong
                    thongtin.add(mString);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        // gan thong tin de hien thi
        Txt_luat_luat.setText(thongtin.get(0).toUpperCase());
        Txt_tenluat_luat.setText(thongtin.get(1).toUpperCase());
        Txt_sohieu.setText(thongtin.get(2));
        Txt_ngaybanhanh.setText(thongtin.get(3));
        Txt_ngaycongbao.setText(thongtin.get(4));
        Txt_ngayhieuluc.setText(thongtin.get(5));
        Txt_coquanbanhanh.setText(thongtin.get(6));

        if (thongtin.size() == 8) {
            Txt_thongtinhopnhat.setText(thongtin.get(7));  // thong bao ve thong tin hop nhat
        } else if (thongtin.size() < 8) { // khong co
            Txt_thongtinhopnhat.setVisibility(View.GONE);
        } else {
            Txt_thongtinhopnhat.setText("");
            for (int i = 7; i < thongtin.size(); i++) {
                Txt_thongtinhopnhat.setText(Txt_thongtinhopnhat.getText() + thongtin.get(i) + '\n');
            }
        }
        // Reuses the uppercased values already set above, so the title matches the header.
        Txt_tenluat_thongtin_title.setText(Txt_luat_luat.getText() + " " + Txt_tenluat_luat.getText());
    }
    /**
     * Groups the menu: a line is a heading when one of the four heading words appears in its first
     * 10 lowercased characters, and each heading becomes a group whose articles come from
     * Themdieu.
     */
    private void themchuong_dieu() {
        DS_chuong.clear();
        DS_dieu.clear();
        // doc txt
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("menu.txt")));
            String mString;
            while ((mString = reader.readLine()) != null) {
                danhsach_menu.add(mString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // Tach chuong, ..
        for (int i = 0; i < danhsach_menu.size(); i++) {
            String x = danhsach_menu.get(i);
            x.toLowerCase();
            String y = "";
            // Only the start of a line is checked, so "Article 3 on part ownership" is not a
            // heading: its first ten characters, "article 3 ", contain none of the words.
            if (x.length() > 10) {
                y = x.substring(0, 10).toLowerCase();
            } else {
                y = x.toLowerCase();
            }

            if (y.contains("ch\u01B0\u01A1ng") || y.contains("ph\u1EA7n") || y.contains("chapter") || y.contains("part")) { // Co chuong, phan
                DS_chuong.add(x);
            }
        }
        // With 0 or 1 headings, the menu is shown as one placeholder group, and Themdieu then puts
        // every non-empty line into it.
        if (DS_chuong.size() < 2) {
            DS_chuong.clear();
            DS_chuong.add("M\u1EE5c l\u1EE5c");
        }
        // Lay dieu vao mang chuong
        for (int i = 0; i < DS_chuong.size(); i++) {
            // Group i is filled by Themdieu(i), which counts headings in the same order that they
            // were added to DS_chuong.
            DS_dieu.put(DS_chuong.get(i), Themdieu(i));
        }
        // A new adapter over the filled lists replaces the one set in onViewCreated.
        Adapter = new ExpanListView_adapter(getActivity(), DS_chuong, DS_dieu);
        ListView_luat.setAdapter(Adapter);

        // A lone group is expanded at once, so its articles show without a tap.
        if (DS_chuong.size() == 1) {
            ListView_luat.expandGroup(0);
        }
    }
    /**
     * Takes the non-heading lines of heading number i by counting headings from -1 while scanning
     * the menu; for example, with lines "Chapter I", "Art 1", "Chapter II", "Art 2", i = 1 gives
     * ["Art 2"], and lines before the first heading (count -1) go into no group.
     */
    private ArrayList<String> Themdieu(int i) {
        ArrayList<String> DS = new ArrayList<>();

        // Single-group case: every non-empty line is kept, even a lone heading line.
        if (DS_chuong.size() == 1) { // Khong chuong, phan
            for (int j = 0; j < danhsach_menu.size(); j++) { // thu tu trong mang menu
                String x = danhsach_menu.get(j);
                if (x.length() != 0) { // Khong rong
                    DS.add(x);
                }
            }
        } else {
            int vitrichuong = -1;
            for (int j = 0; j < danhsach_menu.size(); j++) { // thu tu trong mang menu
                String x = danhsach_menu.get(j);
                String y = "";
                // Headings are recognised within the first 10 characters, as in themchuong_dieu.
                if (x.length() > 10) {
                    y = x.substring(0, 10).toLowerCase();
                } else {
                    y = x.toLowerCase();
                }

                if (x.length() != 0) { // Khong rong
                    if (y.contains("ch\u01B0\u01A1ng") || y.contains("ph\u1EA7n") || y.contains("chapter") || y.contains("part")) { // Co chuong, phan. Nhay chuong
                        vitrichuong++;
                    }// xong dieu kien tu vao chuong
                    if (( vitrichuong == i   ) && !(y.contains("ch\u01B0\u01A1ng") || y.contains("ph\u1EA7n") || y.contains("chapter") || y.contains("part") )) { // dang o chuong i
                        DS.add(x);
                    }

                }

            }

        }
        return DS;
    }
    /**
     * Rebuilds the search lists from scratch on each run; the query is matched as literal text,
     * ignoring case, including non-ASCII letters.
     */
    private void Timkiem() {
        DS_dieu_timkiem.clear();
        DS_chuong_timkiem.clear();
        String x;
        for (int i = 0; i < DS_chuong.size(); i++) { // xu ly trong tung chuong
            ArrayList<String> temp = new ArrayList<>(); // Anh xa den DS_dieu, chua nd co Tim thay, hoac xxx
            // The index placeholder keeps a key for chapters with no hit; the first match replaces
            // it with the real title.
            DS_chuong_timkiem.add(String.valueOf(i));
            for (int j = 0; j < DS_dieu.get(DS_chuong.get(i)).size(); j++) { // xu ly tung dieu luat
                if (Pattern.compile(Pattern.quote(Edt_timkiem_luat.getText().toString()), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(DS_dieu.get(DS_chuong.get(i)).get(j)).find()) {
                    // Each occurrence is wrapped in a yellow span; the replacement inserts the
                    // typed query, so a hit on "Land" for the query "land" is shown as "land".
                    x = DS_dieu.get(DS_chuong.get(i)).get(j).replaceAll("(?iu)"+Pattern.quote(Edt_timkiem_luat.getText().toString()), Matcher.quoteReplacement("<span style='background-color:yellow'>"+Edt_timkiem_luat.getText().toString()+"</span>"));
                    temp.add(x);
                    DS_chuong_timkiem.set(i, DS_chuong.get(i));
                } else {
                    // "xxx" stands in for a non-matching article, which keeps child positions in
                    // line with DS_dieu for the click handler.
                    temp.add("xxx");
                }
            }
            // Keyed by whatever the chapter's entry holds after the scan: the title if any article
            // matched, the index text if none did.
            DS_dieu_timkiem.put(DS_chuong_timkiem.get(i), temp);
        }

        // An empty query restores the full list, even though the search lists were rebuilt above;
        // otherwise every group is expanded so the matches are visible.
        if (Edt_timkiem_luat.getText().toString().length() != 0) {
            ListView_luat.setAdapter(Adapter_timkiem);
            for (int i=0; i< DS_chuong_timkiem.size(); i++) {
                ListView_luat.expandGroup(i);
            }
        } else {
            ListView_luat.setAdapter(Adapter);
        }
    }
}
