package com.rennemex.sm3_mobile;

public interface DynamicGridAdapterInterface
{
   /**
    * 한 개의 행에 몇 개의 열을 배치할 것인가..
    */
    int getColumnCount();

    /**
     * 
     * Drag and Drop을 이용해서 Item의 순서를 바꾼 경우 호출되는 메소드. 즉 아이템의 위치를 이동한 경우 관련 작업을
     * 수행할 경우 사용한다.
     * 
     * @param originalPosition
     * @param newPosition
     */
    public void reorderItems(int originalPosition, int newPosition);
}
