/*
 * Route point built on PointInfo that stores an id, name, type, destination floor, step, messages,
 * distance and a nearby POI name. getName turns these into display text: for type 2 it compares
 * the inherited floor with mDestFloor to pick up or down and formats the target with
 * getFloorString, otherwise it gives a walking phrase or the bare name.
 */
package com.jalbemex.frm.model;

public class NavigatePoint extends PointInfo {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_KEY_POIS = 3;

	private String mId;

	private String mName;

	private int mindex;

	private int mType;

	private String mDestFloor;

	private int mStep;

	private String mMessage;
	
	private String mMessageTurn;

	//添加路线上poi信息
	private String aroundPoiName;
	
	public String getAroundPoiName() {
		return aroundPoiName;
	}

	private float mDistance;



	public String getDestFloor() {
		return mDestFloor;
	}

	public float getDistance() {
		return mDistance;
	}

	/**
	 * The first character is the prefix: B2 gives 地下2层, any other prefix is dropped so F3 gives
	 * 3楼; an empty or null argument throws.
	 */
	public String getFloorString(String mfloor){
		if(mfloor.substring(0, 1).equals("B")){
			return "地下"+mfloor.substring(1)+"层";
		}else{
			return mfloor.substring(1)+"楼";
    	}		
	}
	
	public String getId() {
		return mId;
	}

	public int getIndex() {
		return mindex;
	}

	public String getMessage() {
		return mMessage;
	}
	
	public String getMessageTurn() {
		return mMessageTurn;
	}

	public String getName(String destinationText) {
		String headString="";
		if(mType == 2){
      		boolean upOrdown=false;
      		// F to B is down, B to F is up, and any prefix pair matching none of the four cases
      		// stays down.
      		if(getFloor().substring(0, 1).equals("F") && mDestFloor.substring(0, 1).equals("B")){
      			upOrdown=false;
      		}else{
      			if(getFloor().substring(0, 1).equals("B") && mDestFloor.substring(0, 1).equals("F")){
      				upOrdown=true;
      			}else{
		       		if(getFloor().substring(0, 1).equals("F") && mDestFloor.substring(0, 1).equals("F")){
		       			float g=Float.parseFloat(getFloor().substring(1));
			       		float h=Float.parseFloat(mDestFloor.substring(1));
		       			// Above ground a higher start means down, so F5 to F2 gives 5>2 and goes
		       			// down; equal numbers count as up, and a non-numeric suffix throws
		       			// NumberFormatException.
		       			if(g>h){
		       				upOrdown=false;		
		       			}else{
		       				upOrdown=true;
		       			}
		       		}
		       		else
	       				{
		       				if(getFloor().substring(0, 1).equals("B") && mDestFloor.substring(0, 1).equals("B")){
		       					float g=Float.parseFloat(getFloor().substring(1));
				       		float h=Float.parseFloat(mDestFloor.substring(1));
		       					// The test is reversed below ground because a larger number is
		       					// deeper, so B3 to B1 gives 3>1 and goes up.
		       					if(g>h)
		       					{
		       						upOrdown=true;                 
		       					}else
		       					{
		       						upOrdown=false;
		       					}
		       				}
	       				}
      			}
      		}
     		if(upOrdown){
     			headString = "乘"+mName+"上到" + getFloorString(mDestFloor);
    	    }else{
    	     	headString = "乘"+mName+"下到" + getFloorString(mDestFloor);
    	    }
		}else{
			// Other types ignore floors, and a null destinationText returns the name alone.
			if(destinationText!=null)
			{
				return "由" + mName + "步行至" + destinationText;		
			}else{
				return mName;
			}
	    }
		return headString;
	}

	public int getStep() {
		return mStep;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Returns the magnitude of the inherited y, so a stored -12.5 reads as 12.5.
	 */
	@Override
	public float getY() {
		return Math.abs(y);
	}

	public void setAroundPoiName(String aroundPoiName) {
		this.aroundPoiName = aroundPoiName;
	}
	
	public void setDestFloor(String destFloor) {
		mDestFloor = destFloor;
	}

	public void setDistance(float distance) {
		mDistance = distance;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setIndex(int index) {
		mindex = index;
	}

	public void setMessage(String message) {
		mMessage = message;
	}
	public void setMessageTurn(String messageTurn) {
		mMessageTurn = messageTurn;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setStep(int step) {
		mStep = step;
	}

	public void setType(int type) {
		mType = type;
	}
	public String gettrueName() {
		return mName;
	}
}
