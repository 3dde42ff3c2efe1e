package galmelio.cameracompasslib;

/**
 * Running average over the last bufferSize vectors, each averaged per component.
 */
public class Smoothie {

	protected int size = 3, bufferSize = 10, bufferIndex, filled;
	protected float[][] buffer;
	protected float[] average;
	
	public Smoothie(int size, int bufferSize){
		this.size = size;
		this.bufferSize = bufferSize;
		buffer = new float[bufferSize][size];
		average = new float[size];
	}//end
	
	public void receiveValues(float[] values){
		// Cloned so the caller can reuse its array. Values must hold at least size entries.
		buffer[bufferIndex] = values.clone();
		if(filled < bufferSize) filled++;	// until the buffer is full, average the slots filled so far
		
		float[] tempAverage = new float[size];
		
		
		for(int i = 0; i < filled; i++){
			for(int j = 0; j < size; j++){
				tempAverage[j] += buffer[i][j];
			}//for j
		}//for i
		
		for(int i = 0; i < size; i++){
			average[i] = tempAverage[i] / filled;
		}//for i
		
		// Wraps to overwrite the oldest slot.
		if(bufferIndex >= bufferSize-1) bufferIndex = 0;
		else bufferIndex++;
	}//end
	
	
}//endclass
