/*
 * Accumulates running statistics for a session being recorded: speed averages, top and second-best
 * speed, distance, accuracy and an elevation range. updateCurrentStats is the per-fix entry point;
 * it copies the fix in through updateSession, then updates the running sums and extremes.
 * parseAltitudes separately recomputes the elevation range from a moving average over stored
 * locations and derives avgDecline from that range and the distance. All fields are public and
 * changed in place.
 */
package com.welroro.library.data;

import android.location.Location;

import com.welroro.library.util.MathUtils;

import java.util.Vector;

/**
* This Class is Entity class that Hold values regarding ongoing Session
*
*/
public class LiveSession{


	public Location 	lastKnownLocation = null;
	public Location 	currentLocation = null;
	
	public float 	aggregateSpeed = 0.0f;
	public float 	distance = 0.0f;
	public float 	currentAccuracy = 0.0f;
	public float 	aggregateAccuracy = 0.0f;
	public float 	avgAccuracy = 0.0f;
	public double 		currentElevation = 0.0;
	public double 		maxElevation = Double.MIN_VALUE;
	public double 		minElevation =  0.0;
	public double 		avgIncline = 0.0;
	public double 		maxIncline = 0.0;
	public double 		avgDecline = 0.0;
	public double 		maxDecline = 0.0;
	public double 		deltaDistance = 0.0;
	public int 		steps = 0;
	
	
	public float 	currentSpeed = 0.0f;
	public float 	averageSpeed = 0.0f;
	public float 	topSpeed = 0.0f;
	public float 	secondBestSpeed = 0.0f;
	
	
	public LiveSession(){
		//initialization all the field
		
		this.aggregateSpeed = 0.0f;
		this.distance = 0.0f;
		this.currentAccuracy = 0.0f;
		this.avgAccuracy = 0.0f;
		this.aggregateAccuracy = 0.0f;
		this.currentElevation = 0.0;
		this.maxElevation = Double.MIN_VALUE;
		// Starting at the largest double lets the first recorded elevation become the minimum,
		// e.g. a first fix at 120 m sets it to 120.
		this.minElevation = Double.MAX_VALUE;
		this.steps = 0;
		this.avgIncline = 0.0;
		this.maxIncline = 0.0;
		this.avgDecline = 0.0;
		this.maxDecline = 0.0;
		this.deltaDistance = 0.0;
	}
	/**
	 * Records only the accuracy; steps, averages, distance and extremes are left untouched.
	 */
	public  void updateAccurecyToGetGpsLock(Location location){
		  this.currentAccuracy = location.getAccuracy();
	}
	private  void updateSession(Location location){
			//Stuff That is needed to Update The Current Session
			this.currentLocation = location;
			this.currentAccuracy = location.getAccuracy();
			this.currentSpeed = location.getSpeed();
		
	}
	public void parseAltitudes(Vector<DatabaseLocation> currentDatabaseLocationVector) {
		try{
			double currentArrayMean;
			int indexArr = 0;
			int divider = SessionRecorder.ALTITUDE_WINDOW_SIZE;
			double[] tempAltitudeWindow = new double[divider];
	        Vector<Double> meanAltitudes = new Vector<Double>();

	        // Enough readings: recompute the elevation range from the smoothed values
	        if (currentDatabaseLocationVector.size() > 6) {
	        	this.maxElevation = -Double.MAX_VALUE;
	        	this.minElevation = Double.MAX_VALUE;
	        }

	       // Read current vector
	        for (DatabaseLocation currentDatabaseLocation: currentDatabaseLocationVector) {
	        	
	            // The window works as a ring buffer: the index modulo the window size overwrites
	            // the oldest reading.
	            tempAltitudeWindow[indexArr % divider] = currentDatabaseLocation.getAltitude();
	
	            // Check if full
	            if (indexArr >= divider) {
	                // Find the mean and add create a new altitude reading
	                currentArrayMean = getArrayMean(tempAltitudeWindow);
	                
	                if (currentArrayMean < this.minElevation) {
	                	this.minElevation = currentArrayMean;
	                }
	                
	                if (currentArrayMean > this.maxElevation) {
	                	this.maxElevation = currentArrayMean;
	                }
	                
	                meanAltitudes.add(currentArrayMean);    
	            }
	            
	            indexArr++;
	        }
	        
	        // The elevation span and the total distance go to MathUtils.getSingleSlope; an
	        // exception anywhere above is printed and ends the method before avgDecline is set.
	        this.avgDecline = MathUtils.getSingleSlope((this.maxElevation - this.minElevation),this.distance);
			
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	 
	
	/**
	 * Always divides by the window size of parseAltitudes.
	 */
	private static double getArrayMean(double[] arrAltitudes) {
        double mean = 0.0;
        
        try{
        	for (double tmpAltitude : arrAltitudes) {
                mean += tmpAltitude;
            }
            mean /= SessionRecorder.ALTITUDE_WINDOW_SIZE;
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        return mean;
    }
	public  void updateCurrentStats(Location location){
		
			updateSession(location);
			
			// steps is raised before the divisions below, so they never divide by zero; the
			// averages are plain running means, e.g. speeds 4 and 6 give 5.
			this.steps = this.steps + 1;
			
			this.aggregateSpeed = this.aggregateSpeed + this.currentSpeed;
			this.averageSpeed = this.aggregateSpeed / this.steps;
	
			this.aggregateAccuracy = this.aggregateAccuracy + this.currentAccuracy;
			this.avgAccuracy = this.aggregateAccuracy / this.steps;
			
			double alt = location.getAltitude();
			
			// Altitudes at or below zero, including fixes without altitude, which report 0, are
			// recorded as 0.
			if(alt <= 0.0){
				this.currentElevation = 0.0;
			}else{
				this.currentElevation = alt;
			}
			
			if(  this.currentElevation < minElevation){
				this.minElevation =this.currentElevation ;
			}
			
			if(  this.currentElevation > maxElevation){
				this.maxElevation = this.currentElevation;
			}
			
			
			// Without a previous location no distance is added; distanceTo measures in metres.
			if(lastKnownLocation == null){
				this.deltaDistance = 0.0;
			}else{
				
				try{
					this.deltaDistance = location.distanceTo(lastKnownLocation);
				}catch(Exception e){
					 this.deltaDistance = 0.0;
					 e.printStackTrace();
					 }
				
				this.distance = (float)(this.distance + deltaDistance);
				
				// Speed records change only when both fixes are more accurate than
				// ACCURACY_THRESHOLD and the speed beats the second-best; e.g. with top 10 and
				// second 8, a speed of 12 makes second 10 and top 12, while 9 only replaces the
				// second-best.
				if(lastKnownLocation.getAccuracy() < SessionRecorder.ACCURACY_THRESHOLD && location.getAccuracy() < SessionRecorder.ACCURACY_THRESHOLD && this.currentSpeed > this.secondBestSpeed){
					
					if(currentSpeed > this.topSpeed){
						this.secondBestSpeed	= this.topSpeed;
						this.topSpeed = this.currentSpeed;
					}else{
						this.secondBestSpeed = this.currentSpeed;
					}
				}
			}
		
	}
}
