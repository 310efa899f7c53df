/*
 * Holds one newspaper or online article and turns its marker JSON into highlight rectangles for
 * search words. makeMarkerPath reads markerString: "SearchCoordinateList" gives text chunks, each
 * with a bounding box, and "CoordinateList" gives points whose smallest X and Y become an origin.
 * Each chunk box is split evenly into one rect per character, and the chunk texts are joined into
 * one string whose indices line up with those rects. Every occurrence of each makerWordList entry
 * in that string becomes one rect per printed line it spans, shifted by the origin, in
 * searchMarkerRectList. Callers set markerString and makerWordList before calling.
 */
package com.rennemex.sm3_mobile;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Serializable {
    /**
     * JSON text with string members "CoordinateList" and "SearchCoordinateList"; anything shorter
     * than 30 characters counts as no marker data.
     */
    String markerString = "";
    /**
     * Set to true by makeMarkerPath on its early exits and on success, but not when no marker
     * entry was parsed.
     */
    boolean isGetMarkerData = false;
    String serial = "";
    String pageCode = "";
    String title = "";
    String contents = "";
    String category = "";
    String reporter = "";
    String imgServerPath = ""; // 신문
    String imgLocalPath = ""; // 신문
    boolean scrapped = false; // 내부 변수
    boolean existfile = false;
    boolean usermake = false;
    ArrayList<Point> ptCoordinate = new ArrayList<Point>();
    ArrayList<Rect> rectList = new ArrayList<Rect>();
    String pageSequence = "";
    String scrapID = ""; // 스크랩 번호
    String mediaName = "";
    int book_num = 0;
    String book_name = "";
    boolean isOnlineArticle = false; // 온라인 기사인지 여부 체크
    String online_url = ""; // 온라인 기사 링크
    String online_datetime = ""; // 온라인 기사 등록 시간
    String online_articledate = ""; // 온라인 기사 날자
    String online_mediacode = "";
    String online_medianame = ""; // 타회사 기사 이름을 적자
    String online_keyword = "";
    String online_new = "N";
    String online_read = "N";
    int OnlineRefType = 0;
    String OnlineRefName = "";
    String OnlineRefLink = "";

    String strOnlineArticleViewHTML = ""; // 온라인 기사 중 추가 작업
    String strOnlineArticleHTML = "";    // 온라인 기사 중 추가 작업

    /**
     * Words to highlight, matched case-insensitively against the joined chunk text.
     */
    ArrayList<String> makerWordList = new ArrayList<String>();// 검색어 저장

    /**
     * Output of makeMarkerPath, in coordinates relative to the smallest CoordinateList point;
     * cleared at the start of every call.
     */
    ArrayList<Rect> searchMarkerRectList = new ArrayList<Rect>(); // 검색어 처리 하기
    /**
     * Raw "text‡x1,y1,x2,y2" entries split from SearchCoordinateList, lower-cased.
     */
    ArrayList<String> keyMarkerPositionList = new ArrayList<String>(); // 검색어 처리 하기

    public Article()
    {
    }

    // 원문기사 타입: 숫자가 아닌 값은 건너뛰고 이전 값을 둔다
    void setOnlineRefType(Object refType) {
        try {
            OnlineRefType = Integer.parseInt(refType.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one marker entry was parsed, even if no word matched; false when
     * data is missing, too short or yields no entries.
     */
    public boolean makeMarkerPath()
    {
        // 일단 Marker List 를 지운다.
        keyMarkerPositionList.clear();
        searchMarkerRectList.clear();

        // 기사 정보가 없으면 return 시킴
        if (null == markerString)
        {
            isGetMarkerData = true;
            return false;
        }
        if (markerString.length() < 30)
        {
            isGetMarkerData = true;
            return false;
        }

        // Sentinel start for the minimum search; if no valid point is parsed the origin stays
        // 100000 and every rect is shifted by that amount.
        int nStartPointX = 100000;
        int nStartPointY = 100000;

        try {
            JSONObject rootJson = new JSONObject(markerString);
            String txt = rootJson.getString("CoordinateList");
            String markerInfo = rootJson.getString("SearchCoordinateList");
            // Lower-casing here also lower-cases every chunk text, so the joined string is already
            // lower case before the word search.
            markerInfo = markerInfo.toLowerCase();

            if (null == markerInfo)
            {
                isGetMarkerData = true;
                return false;
            }
            if (markerInfo.length() < 5)
            {
                isGetMarkerData = true;
                return false;
            }

            // Runs of four separators become one; other empty pieces left by split are dropped by
            // the isEmpty check below.
            markerInfo = markerInfo.replace("||||", "|");
            String arMarkerInfo = markerInfo;
            String[] arMarkerInfoListFull = arMarkerInfo.split("\\|");

            for (String strInfo : arMarkerInfoListFull)
            {
                if (strInfo.isEmpty() == false)
                {
                    keyMarkerPositionList.add(strInfo);
                }
            }


            String strTxt = txt;
            String[] lineList = strTxt.split("\\|");

            for (String aLineList : lineList) {
                String strLine = aLineList;

                if (strLine.isEmpty())
                {
                    continue;
                }

                // Each point is "x,y"; pieces without a comma are skipped, while a non-integer
                // part throws NumberFormatException, which this method does not catch.
                int nIndex = strLine.indexOf(",");
                if (-1 == nIndex)
                {
                    continue;
                }
                int nStartX = Integer.parseInt(strLine.substring(0, nIndex));
                int nStartY = Integer.parseInt(strLine.substring(nIndex  + 1, strLine.length()));

                if (nStartPointX > nStartX)
                {
                    nStartPointX = nStartX;
                }
                if (nStartPointY > nStartY)
                {
                    nStartPointY = nStartY;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayList<Rect> rectCharList = new ArrayList<Rect>();

        // Marker를 추가하기 위한 Main Routine
        if (keyMarkerPositionList.size() > 0) {
            // 모든 글자들을 Position을 얻어서 리스트에 저장한다.

            String strAllCharList = "";
            for (String strPosition : keyMarkerPositionList) {
                // Entries without the ‡ separator carry no box and are skipped.
                int nIndex = strPosition.indexOf("‡");
                if (nIndex < 0) {
                    continue;
                }

                String keyText = strPosition.substring(0, nIndex);    // 검색어만 가지고 오기
                // Strips the text and separator, leaving "x1,y1,x2,y2" to split.
                String keyPos = strPosition.replace(keyText + "‡", ""); // 좌표 값만 가지고 오기
                String[] strPostionList = keyPos.split(",");            // 콤마로 나눈 좌표로 사각형을 만들기

                int nLengthLetter = keyText.length();

                // 4개의 좌표값을 사각형으로 바꾼다.
                int TopX = Integer.valueOf(strPostionList[0]);
                int TopY = Integer.valueOf(strPostionList[1]);
                int BottomX = Integer.valueOf(strPostionList[2]);
                int BottomY = Integer.valueOf(strPostionList[3]);

                // 일단 Text는 저장해둔다.
                strAllCharList += keyText;

                // 글자별로 X축으로 짜를 수가 있다.
                for (int nLetter = 0; nLetter < nLengthLetter; nLetter++) {
                    // 한글자당 가로 길이
                    int nLetterLength = (BottomX - TopX) / nLengthLetter;
                    int nStartPos = TopX + (nLetterLength * nLetter);

                    rectCharList.add(new Rect(nStartPos, TopY, nStartPos + nLetterLength, BottomY));
                }
            }

            // 모든 문장을 찾아서 마커를 만들자
            String strAllCharListLowerCase = strAllCharList.toLowerCase();

            // main Loop
            for (int i = 0; i < makerWordList.size(); i++) {
                // Indices in this string equal indices in rectCharList, since each chunk character
                // added exactly one rect.
                int nStartIndex = strAllCharListLowerCase.indexOf(makerWordList.get(i).toLowerCase(), 0);

                while (-1 != nStartIndex) {
                    // 모두 찾아서 rect를 만들어주자

                    // 첫라인 Pos
                    Rect RectStartInfo = rectCharList.get(nStartIndex);
                    Rect RectEndInfo = new Rect();
                    Rect RectTotalEndInfo = RectStartInfo;

                    int nEndIndex = nStartIndex + makerWordList.get(i).length();

                    int IteratorLetter;
                    for (IteratorLetter = nStartIndex; IteratorLetter < nEndIndex; IteratorLetter++) {
                        if (rectCharList.size() <= IteratorLetter) {
                            break;
                        }

                        RectEndInfo = rectCharList.get(IteratorLetter);

                        // 줄이 바뀌면 이전 줄까지의 사각형을 만든다.
                        if (RectStartInfo.top != (RectEndInfo.top)) {
                            // Subtracting the origin makes the rect relative to the smallest
                            // CoordinateList point.
                            int nStartY = (int) (RectStartInfo.top + 0 - nStartPointY);
                            int nEndY = (int) (RectTotalEndInfo.bottom + 0 - nStartPointY);


                            int nStart = RectStartInfo.left - nStartPointX;
                            int nEnd = RectTotalEndInfo.right - nStartPointX;
                            Rect tempPathRect = new Rect(nStart, nStartY, nEnd, nEndY);

                            boolean bBig = false;
                            // A rect is dropped when it contains or lies inside one already
                            // stored, so whichever of "kor" and "korea" is found first keeps its
                            // rect.
                            for (Rect tempBigRect : searchMarkerRectList) {
                                if (tempPathRect.contains(tempBigRect) || tempBigRect.contains(tempPathRect)) {
                                   // 좌표계가 다르더라도 포함만 하면 봐주겠습니다.
                                    bBig = true;
                                    break;
                                }
                            }

                            // 다른 사각형과 서로 포함 관계라면 그 Path는 만들지 않는다.
                            if (false == bBig)
                            {
                                searchMarkerRectList.add(tempPathRect);
                            }

                            // The character that opened the new line starts the next segment.
                            RectStartInfo = RectEndInfo;
                            RectTotalEndInfo = RectEndInfo;
                        } else {
                            RectTotalEndInfo = RectEndInfo;
                        }
                    }

                    // Closes the last (or only) line segment of the match after the loop.
                    int nStartY = (int) (RectStartInfo.top + 0 - nStartPointY);
                    int nEndY = (int) (RectTotalEndInfo.bottom + 0 - nStartPointY);


                    int nStart = RectStartInfo.left - nStartPointX;
                    int nEnd = RectTotalEndInfo.right - nStartPointX;
                    Rect tempFinalRectPoint = new Rect(nStart, nStartY, nEnd, nEndY);

                    boolean bBig = false;
                    for (Rect tempBigRect : searchMarkerRectList) {
                        if (tempFinalRectPoint.contains(tempBigRect) || tempBigRect.contains(tempFinalRectPoint)) {
                            // 좌표계가 다르더라도 포함만 하면 봐주겠습니다.
                            bBig = true;
                            break;
                        }
                    }

                    // 다른 사각형과 서로 포함 관계라면 그 Path는 만들지 않는다.
                    if (false == bBig) {
                        searchMarkerRectList.add(tempFinalRectPoint);
                    }

                    // 검사한 글자 위치 뒤에서부터 다시 찾는다.
                    nStartIndex = strAllCharListLowerCase.indexOf(makerWordList.get(i).toLowerCase(), IteratorLetter);
                }
            }

            isGetMarkerData = true;
            return true;
        }
        return false;
    }

}
