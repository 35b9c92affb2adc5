/*
 * Processes camera preview frames on the thread whose looper this handler is bound to. Each
 * frame's NV21 bytes are converted to RGB and passed to the native engine to find a card
 * quadrilateral, which is scaled to screen coordinates and drawn on the activity. The frame is
 * then gated on focus score, bounds, area and corner angles. When getCloseAfterScan is set, the
 * card is recognized and the GBK text is parsed into CardInfo, which may need to agree across
 * frames before it is posted as a success. Otherwise a quad that stays stable over several frames
 * is handed to the activity. Per-card parameters live in fields that each frame rewrites, and both
 * stability checks share callCount and historyIndex.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineStatus;

import java.io.UnsupportedEncodingException;

/**
 * The implicit super() binds this handler to the looper of the thread that constructs it, so every
 * frame is decoded on that thread, one message at a time.
 */
final class DecodeHandler extends Handler{
	private static final String simpleName = DecodeHandler.class.getSimpleName();
	private final CaptureActivity activity;
	private final Point cameraSize;
	private final Point screenSize;
	/**
	 * Multiplies camera-frame x coordinates to give screen coordinates for drawing. Dividing by it
	 * maps them back to frame coordinates.
	 */
	private float scaleX =1.0f;
	private float scaleY =1.0f;
	private final int valueOne  =1;
	private final int valueTwo =2;
	private final int valueFour = 4;
	private final int valueEight =8;
	/**
	 * Counts calls to both isStableQuad and isStableResult. Nothing in this class resets it, so
	 * after about thirty calls both checks pass unconditionally.
	 */
	private int callCount =0;
	private int frameCounter;
	private final int decodeMsgId ;
	private final int succeededMsgId;
	private final int failedMsgId ;
	private final int quitMsgId ;
	/**
	 * With a history size of one and one required match, a recognized text is accepted when it
	 * agrees with the single stored previous result.
	 */
	private int infoHistorySize = 1;
	private int infoMatchCount = 0;
	private int requiredInfoMatches = 1;
	private int quadHistorySize = 5;
	private int quadMatchCount = 0;
	private int requiredQuadMatches =5;
	/**
	 * A ring index shared by the text history and the quad history, which have different sizes.
	 */
	private int historyIndex = 0;
	private String[] infoHistory = new String[1];
	private double[][] quadHistory = new double[5][8];
	private int quadMissCount = 0;;
	private int focusMissCount = 0;
	private int validFrameCount = 0;
	private Bitmap lastBitmap = null;
	private String lastText = null;
	/**
	 * Passed as the last argument to nativeRecoCardQuad. Each card type sets its own value in
	 * decodeFrame.
	 */
	private int recognizeParam = 1000; 
 	/**
 	 * The frame height is divided by this to get the tolerance margin in checkInBounds.
 	 */
 	private int borderDivisor = 20;
	/**
	 * A quad must cover at least 1/areaFactor of the frame area to pass checkArea.
	 */
	private int areaFactor = 4;
	/**
	 * Each corner angle must lie within this many degrees of a right angle.
	 */
	private int angleToleranceDegrees = 12;
    private boolean needsMatch= true;
    /**
     * Filled by nativeDetectCardQuad on every frame and then scaled in place to screen
     * coordinates. Any reader must know which coordinate space it currently holds.
     */
    private double[] quadCorners =new double[8];
    private matchTypt matchMode =matchTypt.PRECISEMATCH;
	/**
	 * Fraction of the stored text's length allowed as edit distance in fuzzy matching.
	 */
	private float fuzzyTolerance = 0.06f;
	public enum matchTypt {
		PRECISEMATCH,
		FUZZYMATCH
	}
	/**
	 * Message ids are looked up by name at runtime, so they must match the ids the capture handler
	 * sends and expects.
	 */
	DecodeHandler(CaptureActivity activity) {
		this.activity = activity;
        	frameCounter = 0;
		decodeMsgId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "decode");
		succeededMsgId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "decode_succeeded");
		failedMsgId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "decode_failed");
		quitMsgId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "quit");
		cameraSize = CameraManager.getInstance().getConfigManager().getCameraResolution();
		screenSize = CameraManager.getInstance().getConfigManager().getScreenResolution();
		if (RecCardManager.getInstance()
				.getCloseAfterScan()) {

		// Full-screen mapping. For example, a 1080-pixel-wide screen and a 1920-pixel camera width
		// give scaleX 0.5625.
		scaleX = (float) screenSize.x / (float)cameraSize.x;
		scaleY = (float) screenSize.y / (float)cameraSize.y;
			} else {
				// Only three quarters of the screen width is used, computed in integer arithmetic
				// before the float division: 1080*3/4 = 810, and 810/1920 = 0.421875.
				scaleX = (float) (screenSize.x * 3 / 4) / (float)cameraSize.x;
				scaleY = (float) screenSize.y / (float)cameraSize.y;
				}

        Log.i("SCALE","camerareso:" + cameraSize.x +"*"+ cameraSize.y);
		Log.i("SCALE","screenreso:" + screenSize.x + "*"+screenSize.y);
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		Object result;
		// Precondition: obj must be a byte[] of NV21 data, with width in arg1 and height in arg2.
		// Otherwise the cast throws.
		if (what == decodeMsgId) {
			result = msg.obj;
			decodeFrame((byte[])result, msg.arg1, msg.arg2);
		} else if (what == quitMsgId) {
		    // handleMessage runs on this handler's looper, so myLooper is that looper and quitting
		    // it ends decoding.
		    Looper.myLooper().quit();
        }
	}

	private void decodeFrame(byte[] data, int width, int height) {
		// Card types not listed keep the parameter values left by the previous frame, or the field
		// initializers on the first frame.
		switch (RecCardManager.getInstance().getCardType()) {
			case DALRAVEXCardTypeIDCARD:
				recognizeParam = 1000; 
				borderDivisor = 20;
				areaFactor = 5;
                	needsMatch =true;
				matchMode =matchTypt.PRECISEMATCH;
				break;
			// matchMode is not set here, but needsMatch is false, so it is never consulted for
			// this card type.
			case DALRAVEXCardTypeDRCARD:
				recognizeParam = 1200; 
				borderDivisor = 20;
				areaFactor = 3;
                		needsMatch = false;
				break;
			case DALRAVEXCardTypeVECARD:
				recognizeParam = 1100; 
				borderDivisor = 20;
				areaFactor = 3;
                needsMatch = false;
				break;
			case DALRAVEXCardTypeIDCARD_TMP:
				recognizeParam = 1400; 
				borderDivisor = 20;
				areaFactor = 5;
		        needsMatch = true;
		        matchMode =matchTypt.FUZZYMATCH;
                break;
			case DALRAVEXCardTypeHKIDCARD:
                recognizeParam = 2200;
                borderDivisor = 20;
                areaFactor = 5;
                needsMatch = true;
                matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypeGAJMLWNDTXZ00:
				recognizeParam = 1500;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = true;
				matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypeGAJMLWNDTXZ13:
				recognizeParam = 1600;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = true;
				matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypeTWJMLWNDTXZ15:
				recognizeParam = 1700;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = true;
				matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypePASSPORT:
				recognizeParam = 1800;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = true;
				matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypeVECARD_2RDPAGE:
				recognizeParam = 2000;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = false;
				break;
			case DALRAVEXCardTypeQYYYZZ3IN1:
				recognizeParam = 2100;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = false;
				matchMode = matchTypt.FUZZYMATCH;
				break;
			case DALRAVEXCardTypeBEIJINGTONG:
				recognizeParam = 2300;
				borderDivisor = 20;
				areaFactor = 5;
				needsMatch = true;
				matchMode = matchTypt.FUZZYMATCH;
				break;
            default:
				break;	
			}

		if (RecCardManager.getInstance()
				.getCloseAfterScan()){	
			int w = width,h = height;
	        // Three bytes per pixel, allocated for every frame. A 1280x720 frame takes 2,764,800
	        // bytes.
	        byte rgbData[] = new byte[w * h * 3];
	        // The recognizer writes zero-terminated text into this buffer. The leading zero makes
	        // an unwritten buffer read as empty.
	        byte text[] =new byte[4096];
	        text[0] = 0;
	        long start = System.currentTimeMillis();
	        DALRAVEXEngine.nativeNV21toRGB888(data, w, h, rgbData);
	        long end = System.currentTimeMillis();
			DALRAVEXEngine.nativeDetectCardQuad(rgbData, w, h, quadCorners, 0);
			// All eight coordinates at zero is how the detector reports that no card was found.
			if (quadCorners[0] == 0 && quadCorners[1] == 0&&
					quadCorners[2] == 0&& quadCorners[3] == 0&&
					quadCorners[4] == 0&& quadCorners[5] == 0&&
					quadCorners[6] == 0&& quadCorners[7] == 0) {
		        	quadMissCount+=valueOne;
				Log.i("TAG","quadNum:"+quadMissCount);
				// The count has just been raised to at least one, so this test always passes.
				// Every miss clears the drawn quad and resets the count.
				if (quadMissCount >= valueOne){
				activity.drawQuad(quadCorners, false);
		        	quadMissCount = 0;
				}			
					} else {
					quadMissCount = 0;	
					// This aliases quadCorners rather than copying it, so the scaling below
					// changes the field itself into screen coordinates.
					double[] transformed = quadCorners;
					    transformed[0] *=scaleX;
						transformed[1] *= scaleY;

						transformed[2] *=scaleX;
						transformed[3] *= scaleY;

						transformed[4] *=scaleX;
						transformed[5] *= scaleY;

						transformed[6] *=scaleX;
						transformed[7]*= scaleY;
						activity.drawQuad(transformed,true);
									// The focus score is taken over the whole raw NV21 frame.
									// Frames scoring below 3.5 skip the geometry checks and
									// recognition.
									float blurScore = DALRAVEXEngine.nativeGetFocusScore(data, w, h, 0, 0, w, h);
										if (blurScore >= 3.5f) {
											focusMissCount = 0;
											if(isValidQuad(quadCorners, w, h)){
												validFrameCount +=valueOne;
												double[] adjustedQuad = new double[8];
												if (lastBitmap != null) {
													lastBitmap = null;
													}
												// Recognition works on the RGB frame, so the
												// screen-scaled corners are divided back into frame
												// coordinates.
												adjustedQuad[0] = quadCorners[0]/scaleX;
												adjustedQuad[1] = quadCorners[1]/scaleY;
												adjustedQuad[2] = quadCorners[2]/scaleX;
												adjustedQuad[3] = quadCorners[3]/scaleY;
												adjustedQuad[4] = quadCorners[4]/scaleX;
												adjustedQuad[5] = quadCorners[5]/scaleY;
												adjustedQuad[6] = quadCorners[6]/scaleX;
												adjustedQuad[7] = quadCorners[7]/scaleY;
												// A null bitmap means nothing was recognized. In
												// that case text is not read and no success message
												// is posted.
												lastBitmap = DALRAVEXEngine.nativeRecoCardQuad(rgbData, w, h, adjustedQuad, text, text.length, 1, recognizeParam);
												if (lastBitmap != null) {
													int len = 0;
													// find the end of the zero-terminated result text
													for (len = 0; len < text.length && text[len] != 0; len++) {
														
													}
													try {
														// Only the bytes before the terminator are decoded,
														// so trailing buffer contents are ignored.
														lastText = new String(text, 0, len, "gbk");
														CardInfo parseInfo = new CardInfo();
														parseInfo.parseXml(lastText, lastBitmap);
														// With matching enabled, a result is posted only
														// once isStableResult accepts it. Otherwise every
														// recognized frame posts a success.
														if (true ==needsMatch){
															if(isStableResult(parseInfo)){
																	Message message1 = Message.obtain(this.activity.getCaptureHandler(), this.succeededMsgId, parseInfo);
																	 message1.sendToTarget();
															}
														}else{
																Message message1 = Message.obtain(this.activity.getCaptureHandler(), this.succeededMsgId, parseInfo);
																 message1.sendToTarget();
														}
										        	} catch (UnsupportedEncodingException e) {
										    			e.printStackTrace();
										    			}
													}
												} 	
											} else {
													focusMissCount+=valueOne;	
													Log.i("TAG","focusNum:"+focusMissCount);
														
																validFrameCount = 0;
																if (focusMissCount >= valueOne){
																	activity.drawQuad(quadCorners, false);
																		focusMissCount = 0;
																}	
											}	   
					}
					// Reached on every path of this branch, including frames that have just posted
					// a success.
					Message message = Message.obtain(this.activity.getCaptureHandler(), this.failedMsgId);
			        message.sendToTarget();
		} else {
		 	// Returning here skips the failed message as well as the decoding.
		 	if (!EngineStatus.isReady()){
		 		return;	
		 	}
		 	int w = width,h = height;
	        byte rgbData[] = new byte[w * h * 3];
	        long start = System.currentTimeMillis();
			DALRAVEXEngine.nativeNV21toRGB888(data, w, h, rgbData);
	        long end = System.currentTimeMillis();
			DALRAVEXEngine.nativeDetectCardQuad(rgbData, w, h, quadCorners, 0);
			if (quadCorners[0] == 0 && quadCorners[1] == 0&&
					quadCorners[2] == 0&& quadCorners[3] == 0&&
					quadCorners[4] == 0&& quadCorners[5] == 0&&
					quadCorners[6] == 0&& quadCorners[7] == 0) {
		        	quadMissCount+=valueOne;
				Log.i("TAG","quadNum:"+quadMissCount);
				if (quadMissCount >= valueOne){
				activity.drawQuad(quadCorners, false);
		        	quadMissCount = 0;
				}			
					} else {
					quadMissCount = 0;
						double[] transformed = quadCorners;
						transformed[0] *=scaleX;
						transformed[1] *= scaleY;

						transformed[2] *=scaleX;
						transformed[3] *= scaleY;

						transformed[4] *=scaleX;
						transformed[5] *= scaleY;

						transformed[6] *=scaleX;
						transformed[7]*= scaleY;
						activity.drawQuad(transformed,true);
									float blurScore = DALRAVEXEngine.nativeGetFocusScore(data, w, h, 0, 0, w, h);
										if (blurScore >= 3.5f) {
											focusMissCount = 0;
											// The && means isStableQuad records history only for
											// quads that already passed isValidQuad.
											if(isValidQuad(quadCorners, w, h) && isStableQuad(quadCorners)){
												// quadCorners is screen-scaled at this point, so the
												// activity receives screen coordinates.
												if (quadCorners[0] != 0) {
													activity.onRecognitionFailed(quadCorners);
													}
												}
											} else {
													focusMissCount+=valueOne;	
													Log.i("TAG","focusNum:"+focusMissCount);
														
															if (focusMissCount >= valueOne){
															activity.drawQuad(quadCorners, false);
															focusMissCount = 0;
														}	
											}				
					}
					Message message = Message.obtain(this.activity.getCaptureHandler(), this.failedMsgId);
			        message.sendToTarget();
								}
		
			}


	private boolean isValidQuad(double[] quad,int frameWidth,int frameHeight){
		// The quad arrives in screen coordinates and is divided back to frame coordinates to test
		// against frameWidth and frameHeight.
		double i = scaleX;
				double j = scaleY;
		double[] transformed = new double[8];
		transformed[0] = quad[0] /i;
		transformed[1] = quad[1]/j;
		transformed[2] = quad[2]/i;
		transformed[3] = quad[3]/j;
		transformed[4] = quad[4] /i;
		transformed[5] = quad[5]/j;
		transformed[6] = quad[6]/i;
		transformed[7] = quad[7]/j;
		// Short-circuiting means checkArea runs only if the bounds pass, and checkAngles only if
		// the area passes. Each check shows or hides different activity views, so reordering them
		// changes what the user sees.
		if (true ==checkInBounds(transformed,frameWidth,frameHeight) && true == checkArea(transformed,frameWidth,frameHeight) && true == checkAngles(transformed,frameWidth,frameHeight)) {
			
				return true;
				}
			return false;
	}

	private boolean checkAngles(double[] points,int frameWidth,int frameHeight){
			// Corner 0 is adjacent to corners 1 and 2, and corner 3 is opposite corner 0. Each
			// angle is measured at one vertex between its two neighbours.
			PointF point0 = new PointF((float)points[0], (float)points[1]);
		   PointF point1 = new PointF((float)points[2], (float)points[3]);
		    PointF point2 = new PointF((float)points[4], (float)points[5]);
		   PointF point3= new PointF((float)points[6], (float)points[7]);
			    float angle1 = angleBetween(point0, point1, point2);
			    float angle2 = angleBetween(point1, point0, point3);
			     float angle3 = angleBetween(point3, point1, point2);
			     float angle4 = angleBetween(point2, point0, point3);
			    // These products are used only in the log line, where they are divided by π to
			    // give degrees.
			    double angleDegrees1 =  angle1 * 180.0f;
			double angleDegrees2 =  angle2 * 180.0f;
			double angleDegrees3 =  angle3 * 180.0f;
			double angleDegrees4 =  180.0f * angle4;
			 		Log.i("ANGLE","tl弧度："+ angle1 +"\ntl角度："+ angleDegrees1 / Math.PI + "\ntr弧度："+ angle2+ "\ntr角度："+ angleDegrees2/ Math.PI + "\nbr弧度："+ angle3 + "\nbr角度："+angleDegrees3 / Math.PI+ "\nbl弧度："+ angle4+"\nbl角度："+angleDegrees4 / Math.PI +"\n12角度为"+angleToleranceDegrees*Math.PI/180+"弧度");
			// A 12-degree tolerance is about 0.2094 rad, so each angle must lie strictly between
			// about 1.3614 and 1.7802 rad, that is, between 78 and 102 degrees.
			if(angle1 < Math.PI / 2 + (angleToleranceDegrees * Math.PI) / 180 &&
					angle1 > Math.PI / 2 - (angleToleranceDegrees * Math.PI) / 180 &&
					angle2 < Math.PI / 2 + (angleToleranceDegrees * Math.PI) / 180 &&
					angle2 > Math.PI / 2 - (angleToleranceDegrees * Math.PI) / 180 &&
					angle3 < Math.PI / 2 + (angleToleranceDegrees * Math.PI) / 180 &&
					angle3 > Math.PI / 2 - (angleToleranceDegrees * Math.PI) / 180 &&
					angle4 < Math.PI / 2 + (angleToleranceDegrees * Math.PI) / 180 &&
					angle4 > Math.PI / 2 - (angleToleranceDegrees * Math.PI) / 180) {
						activity.showQuadOutline();
						return true;
						}
				activity.hideQuadOutline();
				return false;
	}


	 float angleBetween(PointF startPoint, PointF point1, PointF point2) {
		    	// atan2 is given (dx, dy), so angles are measured from the y axis. The absolute
		    	// difference between the two directions is unchanged by this.
		    	float angle1 = (float) Math.atan2(point1.x - startPoint.x, point1.y - startPoint.y);
     			float angle2 = (float) Math.atan2(point2.x - startPoint.x, point2.y - startPoint.y);
		    	float angleDiff = Math.abs(angle1 - angle2);
		   	 
		    	// Folds the difference into [0, π]. Directions of 170° and -170° differ by 340°,
		    	// which folds to 20°.
		    	if (angleDiff > Math.PI) {
		        	angleDiff = (float) (2 * Math.PI) - angleDiff;
		    	}
	    		return angleDiff;
		}

	private boolean checkArea(double[] points,int frameWidth,int frameHeight){
	
		float lineWidth;
		float lineHeight;
		float lineB;
		float lineC;
		float diagonalDDValue;
						float diagonalBCValue;
		float area;
		float A;
		float halfPerimeter;
		// The frame area against which the quad's area is compared.
		float height =frameHeight;
		float width =frameWidth;
		float screenArea = width* height;
		// Coordinates are truncated to int, and distance truncates again, so the sides are whole
		// pixels.
		Point pointA = new Point((int)points[0], (int)(points[1]));
			    Point pointB = new Point((int)points[2], (int)(points[3]));
			     Point pointC = new Point((int)points[4], (int)(points[5]));
 	 		    Point pointD= new Point((int)points[6], (int)(points[7]));
				    lineWidth = distance(pointA, pointB);
			    lineHeight = distance(pointD, pointC);
			    lineB = distance(pointA, pointC);
			    lineC = distance(pointB, pointD);
				    diagonalDDValue = distance(pointA, pointD);
				diagonalBCValue = distance(pointB, pointC);
			    area = 0.0f;
			    // Heron's formula over the two triangles split by the B-C diagonal
			    A = (lineWidth + lineB + diagonalBCValue) / valueTwo;
			    // The value stored in halfPerimeter is the triangle's area. A degenerate or
			    // rounded-off triangle can make the product negative, giving NaN, which then fails
			    // the comparison below.
			    halfPerimeter = (float) Math.sqrt(A * (A - lineWidth) * (A - lineB) * (A - diagonalBCValue));
				    area += halfPerimeter;
			    float m2 = (lineHeight + lineC + diagonalBCValue) / valueTwo;
			    halfPerimeter = (float) Math.sqrt(m2 * (m2 - lineHeight) * (m2 - lineC) * (m2- diagonalBCValue));
			    area += halfPerimeter;
		Log.i("TAG",area+"v");
			
		// For a 1280x720 frame (921,600) and areaFactor 5, the quad needs an area of at least
		// 184,320, for example 640x288.
		if (area *areaFactor >=screenArea){
		activity.showFocusFrame();
		            return true;
        	}
		activity.stopScanLine();
	 	return false;
		}


	/**
	 * Euclidean length truncated toward zero. For example, (0,0) to (3,5) gives sqrt(34) ≈ 5.83,
	 * which becomes 5.
	 */
	int distance(Point point1, Point point2) {
		    	int x = point1.x - point2.x;
		    	int y = point1.y - point2.y;
		    	return (int) Math.sqrt(x * x + y * y);
		}


	private boolean checkInBounds(double[] points, int frameWidth, int frameHeight) {
		Log.i("widthheight",frameWidth + "*" + frameHeight);
		Rect rect = new Rect();
		 	if (RecCardManager.getInstance().getCloseAfterScan()) {
				// The margin lets corners fall slightly outside the frame. A height of 720 with
				// borderDivisor 20 gives 36, so the rectangle is (-36,-36)–(1316,756) for 1280
				// wide.
				int margin = frameHeight / borderDivisor;
				rect.set(-margin, -margin, frameWidth + margin, frameHeight+margin);     
					} else { 
					rect.set(0, 0, frameWidth, frameHeight);     
					}
			    	Point topLeft = new Point((int)points[0], (int)(points[1]));
			    	Point topRight = new Point((int)points[2], (int)(points[3]));
			    	Point bottomLeft = new Point((int)points[4], (int)(points[5]));
			    	Point bottomRight = new Point((int)points[6], (int)(points[7]));
				Log.i("widthheight","tl:"+topLeft.x+"*"+topLeft.y+"tr:"+topRight.x+"*"+topRight.y+"bl:"+bottomLeft.x+"*"+bottomLeft.y+"br:"+bottomRight.x+"*"+bottomRight.y);
		    	// Rect.contains excludes the right and bottom edges, so a corner exactly at
		    	// frameWidth fails in the strict case.
		    	if (rect.contains(topLeft.x,topLeft.y) && rect.contains(topRight.x,topRight.y) && rect.contains(bottomRight.x,bottomRight.y) && rect.contains(bottomLeft.x, bottomLeft.y)) {
					Log.i("TAG","point:true");
					activity.resetViewfinder();
		        	return true;
		   		 }
			activity.hideFocusFrame();
		return false;
	}


	private boolean isStableQuad(double[] points) {
		    // Post-increment: the check compares the old value, so the 32nd call and every later
		    // one returns true without recording anything.
		    if (callCount++ > 30) {
		        return true;
		    }	
				    Log.i("TAG",callCount+"");
		    // Comparison happens only when the index has reached five. Calls 1–5 fill slots 0–4,
		    // call 6 compares and then restarts at slot 0, and the next comparison comes at call
		    // 11, then 16, and so on.
		    if (historyIndex +1>quadHistorySize) {
		        quadMatchCount = 0;
		        for (int i = 0; i < quadHistorySize; i++) {
		            if (quadHistory[i] != null) {
		                double[] history = quadHistory[i];
		                // Every one of the eight coordinates must be near the stored quad, and all
		                // five stored quads must match to reach requiredQuadMatches.
		                if (isNear(history[0], points[0]) && isNear(history[1], points[1]) && isNear(history[2], points[2]) && isNear(history[3], points[3])
		                    && isNear(history[4],points[4])&& isNear(history[5], points[5])&& isNear(history[6], points[6])&& isNear(history[7], points[7])) {
		                    quadMatchCount += valueOne;
		                    if (quadMatchCount >= requiredQuadMatches) {
		                        return true;
		                    }
		                }
		            }
		        }
		    }
		    if (historyIndex +1>quadHistorySize) {
		        historyIndex = 0;
		    }
		// A copy is stored because the points array is the reused quadCorners field.
		quadHistory[historyIndex]= new double[]{points[0], points[1], points[2], points[3],points[4], points[5], points[6], points[7]};
			    	historyIndex += valueOne;
	       return false;    
	}


	private boolean isNear(double num1, double num2) {
	    // The window is half-open: for num2 = 100, 70 passes and 130 fails.
	    if (num1 >= num2 - 30 && num1 < num2 + 30) {
			Log.i("TAGCAPTURE","result:true" +"a:" + num1 + "b:" +num2);
	        return true;
	    }
	    return false;
	}


	public boolean isStableResult(CardInfo resultInfo) {
		    // Shares callCount with isStableQuad, so quad checks and result checks together use up
		    // the same thirty-call allowance.
		    if (callCount++ > 30) {
		        return true;
		    }	
				    Log.i("TAG","result:" + resultInfo.joinOcrTexts());
		    // The first call only stores its text. Each later call compares against the single
		    // stored text, and on a match it returns true without replacing it.
		    if (historyIndex +1>infoHistorySize) {
		        infoMatchCount = 0;
		        for (int i = 0; i < infoHistorySize; i++) {
		            if (infoHistory[i] != null) {
		                String history = infoHistory[i];
						if (matchMode ==matchTypt.PRECISEMATCH){
		                if (history.equals( resultInfo.joinOcrTexts())) {
		                    infoMatchCount += valueOne;
		                    if (infoMatchCount >= requiredInfoMatches) {
		                        return true;
		                    }
		                		}
						}else if(matchMode== matchTypt.FUZZYMATCH){
							// For a 50-character stored text, 50 × 0.06 = 3, so up to three edits
							// pass. For a 10-character text the limit is 0.6, so only an exact
							// match passes.
							if(editDistance(history,resultInfo.joinOcrTexts())<=(history.length()*fuzzyTolerance)){
								infoMatchCount += valueOne;
								 if (infoMatchCount >= requiredInfoMatches){
								 	return true;
								 }
								}
							}
		            }
		        }
		    }
		    if (historyIndex +1>infoHistorySize) {
        historyIndex = 0;
    }
    // On a mismatch the newest text replaces the stored one, so acceptance needs two consecutive
    // agreeing results.
    infoHistory[historyIndex] = resultInfo.joinOcrTexts();
    historyIndex += valueOne;
    return false;    
	}

// Levenshtein distance, keeping two rows sized by the shorter string.
public static int editDistance(String pattern,String text) {
int m,n,i,j;
	int[] X,C;
    if (pattern == null|| text== null)
        throw new IllegalArgumentException("Strings must not be null");
    m = pattern.length();
    n = text.length();
    // An empty string needs one insertion per character of the other string.
    if (m == 0) return n;
    if (n == 0) return m;
    // The strings are swapped so that m is the shorter length and rows have m+1 cells, while the
    // outer loop walks the longer string.
    if (m > n) {
        m = text.length();
        n = pattern.length();
        	X = new int[m+1];
        	C = new int[m+1];
     		for (i = 0; i <= m; i++) {
			    	X[i] =i;
		    		}
       		for (i = 1; i <= n; i++) {
       			    char ch =pattern.charAt(i - 1);
			j = 1;
				    C[0] = i;
			    	do {
	        			// The minimum of deletion, insertion, and substitution (free when the
	        			// characters match), built from the previous row X and the current row C.
	        			C[j] = Math.min(Math.min(X[j] + 1, C[j-1] +1), X[j-1] +(( text.charAt(j - 1) == ch) ?0: 1));
   			    	} while (++j<= m);
			        	// After the swap X holds the finished row, and the old array is reused for
			        	// the next row.
			        	int[] tmp =X;
	        		X = C;
	        		C = tmp;
			    }
			    // For "ab" against "b": X starts as [0,1], then becomes [1,1] after 'a' and [2,1]
			    // after 'b', so the result is 1.
			    return X[m];
		    }else{
	        	m = pattern.length();
	        	n = text.length();
	        		X = new int[m + 1];
 	
	        	C = new int[m+ 1];
	        		for (i = 0; i <= m; i++) {
	        			X[i] = i;	
	        				}
				    // With pattern no longer than text, rows are sized by the pattern and the
				    // outer loop walks the text.
				    for (i = 1; i <= n; i++) {
			      		char ch  = text.charAt(i - 1);	
	      			     j = 1;
			      		C[0] = i;
			       		do {
						      C[j] = Math.min(Math.min(X[j] + 1, C[j-1] +1), X[j-1] +((pattern.charAt(j - 1) == ch) ? 0 : 1));	}while (++j<= m);
				      		int[] tmp = X;
					       X = C;
					     C = tmp;
					}
					return X[m];
			}

			}
}
