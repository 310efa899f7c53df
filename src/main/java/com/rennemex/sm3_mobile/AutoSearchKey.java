/*
 * Holds one auto-search keyword group: its index and access mode, keywords and excluded keywords,
 * date range, media code strings and many search flags. The constructors split the
 * underscore-joined code strings into code lists, and the Parcelable methods carry the group
 * between components. Only index, mode, the two keyword strings, codestring and the three booleans
 * are written to a parcel. A copy rebuilt from a parcel therefore has default values in every
 * other field and a null arOnlineMediaCodes.
 */
package com.rennemex.sm3_mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 자동검색그룹을 통하여 자동검색이 이루어질때 각 키워드그룹의 내용을 저장하는 클래스
 * */
public class AutoSearchKey implements Parcelable {
	/**
	 * Stays -1 when the no-argument constructor is used.
	 */
	public int index = -1;//일련번호
	public int mode;	// 접근권한 mode
	public String keywords = "";		// 키워드 그룹이름
	public String ex_keywords = "";	//제외 키워드
	public String customQuery = ""; // 사용자 쿼리 정보
	
	public String startdate = "";	// 조회기간 시작일
	public String enddate = "";		// 조회기간 종료일
	
	public String mediaType = "";   // 매체유형
	public String codestring = "";	// 설정된 언론사 코드들을 '_'로 이어 붙인 문자열
	public String online_codestring = "";	// 온라인 설정된 언론사 코드들을 '_'로 이어 붙인 문자열
	/**
	 * Null after the no-argument constructor; only the other constructors fill it.
	 */
	public ArrayList<String> arMediaCodes = null;	// codestring을 분리한 목록. codestring이 바뀌면 얘도 바꿔줘야한다.
	public ArrayList<String> arOnlineMediaCodes = null;	// online_codestring을 분리한 목록. online_codestring이 바뀌면 얘도 바꿔줘야한다.
	public boolean enable; // 자동검색사용유무
	public boolean alignment; // 알림설정 여부
	public boolean option; // 웹텔 수신여부
	
	public String autoAndOr; // 자동검색 AND OR 조건값
    public String autoAndOrRM; // 자동검색 AND OR 조건값
    public int isMorpMode = 0;
    public int isCheckFieldContents = 0;
    public int isCheckFieldTitle = 0;
    public int isCheckFieldReporter = 0;
    public int isCustomQuery = 0;
    public boolean isCheckFieldExceptPageAd = false;
    public boolean isCheckFieldExceptTitleAd = false;
    
    public int todayOnlineSearchDateExtend = 0;
    public int todayOnlineSearchDateExtendDay = 0;


	// 기사리스트 화면에 뿌린 자동검색 결과셋
	public  String seaechArticleListString = "";
	
	public AutoSearchKey() {
	}

	/**
	 * Both code strings must be non-null, because they are split right away.
	 */
	public AutoSearchKey(int pi_index, int pi_mode, String pstr_keyword, String pstr_ex, String pstr_code, String pstr_online_code, boolean pb_enable, boolean pb_alignment, boolean pb_option) {
		arMediaCodes = new ArrayList<String>();
		arOnlineMediaCodes = new ArrayList<String>();
		index = pi_index;
		mode = pi_mode;
		keywords = pstr_keyword;
		ex_keywords = pstr_ex;
		codestring = pstr_code;
		online_codestring = pstr_online_code;
		enable = pb_enable;
		alignment = pb_alignment;
		option = pb_option;

		// split drops only trailing empty strings, so the isEmpty check also skips inner and
		// leading ones. "A__B" yields [A, B], and an empty codestring yields an empty list.
		String[] arr = codestring.split("_");
		arMediaCodes.clear();
		for(String code : arr) {
			if(!code.isEmpty())
				arMediaCodes.add(code);
		}

		String[] online_arr = online_codestring.split("_");
		arOnlineMediaCodes.clear();
		for(String code : online_arr) {
			if(!code.isEmpty())
				arOnlineMediaCodes.add(code);
		}

	}
	// 온라인 없는버전..
	public AutoSearchKey(int pi_index, int pi_mode, String pstr_keyword, String pstr_ex, String pstr_code, boolean pb_enable, boolean pb_alignment, boolean pb_option) {
		arMediaCodes = new ArrayList<String>();
		index = pi_index;
		mode = pi_mode;
		keywords = pstr_keyword;
		ex_keywords = pstr_ex;
		codestring = pstr_code;
		enable = pb_enable;
		alignment = pb_alignment;
		option = pb_option;

		String[] arr = codestring.split("_");
		arMediaCodes.clear();
		for(String code : arr) {
			if(!code.isEmpty())
				arMediaCodes.add(code);
		}

	}
	
	public void setStartdate(String pstr_start) {
		startdate = pstr_start;
	}
	
	public void setEnddate(String pstr_end) {
		enddate = pstr_end;
	}
	
	public String getStartdate() {
		return startdate;
	}
	
	public String getEnddate() {
		return enddate;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int cls) {
		parcel.writeInt(index);
		parcel.writeInt(mode);
		parcel.writeString(keywords);
		parcel.writeString(ex_keywords);
		parcel.writeString(codestring);
		parcel.writeInt(enable ? 1 : 0);
		parcel.writeInt(alignment ? 1 : 0);
		parcel.writeInt(option ? 1 : 0);
	}
	
	/**
	 * Android uses this CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<AutoSearchKey> CREATOR = new Parcelable.Creator<AutoSearchKey>() {
		@Override
		public AutoSearchKey createFromParcel(Parcel parcel) {
			return new AutoSearchKey(parcel);
		}

		@Override
		public AutoSearchKey[] newArray(int i) {
			return new AutoSearchKey[i];
		}
	};

	public AutoSearchKey(Parcel parcel) {
		arMediaCodes = new ArrayList<String>();
		index = parcel.readInt();
		mode  = parcel.readInt();
		keywords = parcel.readString();
		ex_keywords = parcel.readString();
		codestring = parcel.readString();
		// Any positive int reads as true, matching the 1 that writeToParcel writes.
		enable = parcel.readInt() > 0 ? true : false;
		alignment = parcel.readInt() > 0 ? true : false;
		option = parcel.readInt() > 0 ? true : false;

		// Rebuilds arMediaCodes from codestring with the same rules as the constructors; the
		// online list is not rebuilt.
		String[] arr = codestring.split("_");
		arMediaCodes.clear();
		for(String code : arr) {
			if(!code.isEmpty())
				arMediaCodes.add(code);
		}

	}

}
