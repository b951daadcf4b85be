/*
 * Lays out report part bounds for portrait and landscape by grouping them into pages of lines and
 * giving each bound fractional X, Y, width and height values. defineLayout is the entry point. In
 * tablet mode it sorts the bounds by X and cuts them into lines of overlapping X ranges. It then
 * orders each line by Y and paginates by page width and page height. After that it adds spanned
 * copies for wide bounds, derives fractions, and trims extra space under tables. Phone mode
 * instead puts each bound on its own page in Y order. All steps share the inherited bounds, lines
 * and pages fields, so each stage depends on the one before it. Callers read the result through
 * getPageInfos or toLayoutXML.
 */
package com.sap.mobi.layout;

import java.util.ArrayList;

public class AutoLayoutHandler extends LayoutHandler {

	/**
	 * Compared with actual pixel coordinates in defineHorizontalSpan, never with fractional
	 * values.
	 */
	private int OVERLAP_FOR_SPAN = 50;// if more than 50 pixels overlapped, then define the bound as horizontally span

	/**
	 * Pixel heights used to turn fractional heights back into pixels so they can be compared with
	 * each bound's preferred height.
	 */
	int portraitHeight;
	int landscapeHeight;
	
	/**
	 * Chooses between the line-and-page tablet layout and the one-bound-per-page phone layout in
	 * defineLayout.
	 */
	boolean isTablet;
	
	/**
	 * Keeps a reference to the given list rather than a copy, so reorderByHorizontally and
	 * quicksort reorder the caller's list in place.
	 */
	public AutoLayoutHandler(ArrayList<ReportPartBound> boundsList, String type, int portraitHeight, int landscapeHeight, boolean isTablet) {
		bounds = boundsList;
		this.portraitHeight = portraitHeight;
		this.landscapeHeight = landscapeHeight;
		this.isTablet = isTablet;
	}
	
	/**
	 * Rescales every page so that its lowest bottom edge fits within 1 in each orientation; it
	 * runs after the overlap corrections so those bottoms are final.
	 */
	private void compressPages(){
		for(int n=0; n<pages.size(); n++){
			PageInfo page = pages.get(n);
			
			// getBottomLineForPage never returns less than 1, so the division below can only
			// shrink values, never stretch them.
			float lastLineY = getBottomLineForPage(page, true);
			float lastLineYLandscape = getBottomLineForPage(page, false);
			
			// Pages are scaled only when content reaches past 1. Example: a lowest bottom of 1.25
			// turns y 0.5 with height 0.75 into 0.4 and 0.6. Each orientation is divided by its
			// own bottom.
			if(lastLineY > 1 || lastLineYLandscape > 1){
				// When only one orientation overflows, the other is divided by 1 and stays
				// unchanged.
				for(int i=0; i<page.lines.size(); i++){
					ArrayList<ReportPartBound> line = page.lines.get(i);
					
					for(int k=0; k<line.size(); k++){
						ReportPartBound bound = line.get(k);
						
						bound.setCurY(bound.getCurY() / lastLineY);
						bound.setCurHeight(bound.getCurHeight() / lastLineY);
						
						bound.setCurYLandscape(bound.getCurYLandscape() / lastLineYLandscape);
						bound.setCurHeightLandscape(bound.getCurHeightLandscape() / lastLineYLandscape);
					}
				}
			}
		}
	}

	/**
	 * Shrinks the three table view types (cells excluded) whose pixel height is at least their
	 * preferred height. Each is cut down to the preferred height plus 0.01 of the page. Example
	 * with portraitHeight 1000: curHeight 0.5 is 500px; with preferred 300, diffH is 0.2, so the
	 * new height is 0.5 - 0.2 + 0.01 = 0.31. Spanned copies are skipped, and the following bounds
	 * are not moved.
	 */
	private void fitTablesToPreferredHeight(int portraitHeight, int landscapeHeight){
		int size = pages.size();
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				for(int i=0; i<sizeI; i++){
					
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getSpannedFor() != null) continue;
					
					if(bound.getViewType() == LayoutConstants.EVTABLE || bound.getViewType() == LayoutConstants.EHTABLE || bound.getViewType() == LayoutConstants.EXTABLE){
						float actH = bound.getCurHeight()*portraitHeight;
						if(actH >= bound.getPreferredHeight()){//--extra height
							float diffH = (actH - bound.getPreferredHeight()) / portraitHeight;
							bound.setCurHeight((float) (bound.getCurHeight() - diffH + 0.01));
						}
					}
				}				
			}
		}
		
		// The same pass for landscape heights, measured against landscapeHeight.
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				for(int i=0; i<sizeI; i++){
					
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getSpannedFor() != null) continue;
					
					if(bound.getViewType() == LayoutConstants.EVTABLE || bound.getViewType() == LayoutConstants.EHTABLE || bound.getViewType() == LayoutConstants.EXTABLE){
						float actH = bound.getCurHeightLandscape()*landscapeHeight;
						if(actH >= bound.getPreferredHeight()){//--extra height
							float diffH = (actH - bound.getPreferredHeight()) / landscapeHeight;
							bound.setCurHeightLandscape((float) (bound.getCurHeightLandscape() - diffH + 0.01));
						}
					}
				}				
			}
		}
	
	}
	

	//return the fractional bottom of the lowest bound of the page, at least 1
	private float getBottomLineForPage(PageInfo pageInfo, boolean isPortrait){
		// Starting at 1 means a page whose content ends above the bottom still reports 1.
		float lastLineY = 1;
		for(int i=0; i<pageInfo.getLines().size(); i++){
			ArrayList<ReportPartBound> bounds = pageInfo.getLines().get(i); 
			for(int k=0; k<bounds.size(); k++){
				ReportPartBound bound = bounds.get(k);
				if(isPortrait){
					if(bound.getCurY() + bound.getCurHeight() > lastLineY){
						lastLineY = bound.getCurY() + bound.getCurHeight();
					}
				}else{
					if(bound.getCurYLandscape() + bound.getCurHeightLandscape() > lastLineY){
						lastLineY = bound.getCurYLandscape() + bound.getCurHeightLandscape();
					}
				}
			}
		}
		return lastLineY;
	}
	
	/**
	 * Takes the smallest actX and the smallest actY separately, so the two can come from different
	 * bounds; -1 marks "not yet seen".
	 */
	private Point getPageTopPoint(PageInfo page){
		int minActX = -1;
		int minActY = -1;
		for (int i = 0; i < page.lines.size(); i++) {
            ArrayList<ReportPartBound> lineBounds = page.getLines().get(i);
            
            for(int k=0; k<lineBounds.size(); k++){
            	ReportPartBound bound = lineBounds.get(k);
				
            	if(minActX == -1){
            		minActX = bound.getActX();
            	}
            	if(minActX > bound.getActX()){
            		minActX = bound.getActX();
            	}

            	if(minActY == -1){
            		minActY = bound.getActY();
            	}
            	if(minActY > bound.getActY()){
            		minActY = bound.getActY();
            	}
            }
		}	
		
		// An empty page reports the origin (0, 0).
		if(minActX == -1)
			minActX = 0;
		
		if(minActY == -1)
			minActY = 0;
		
		return new Point(minActX,minActY);
	}
	
//----------------- SORTING BOUNDS BY ACTY-------
	private int partition(int l, int r) {

        // Uses the left element as the pivot. The first inner loop walks r down past
        // larger-or-equal values, and the swap moves the pivot to r. The second loop walks l up
        // past smaller values, and the next swap moves it back to l. This repeats until both
        // indices meet at the pivot's final slot.
        boolean done=false;
		if (r > l)
		{
            while(!done)
            {
                while (bounds.get(l).getActY()<=bounds.get(r).getActY()  && r>l  )  r--;
                swap(l,r);
                while (bounds.get(r).getActY()>bounds.get(l).getActY()  &&r>l  ) l++;
                swap(r,l);
                if (r==l) done=true;
            }

		}
		else
		{
			l = 0;
		}
		return l;
	}

    /**
     * Recursive in-place sort of bounds by actY, used only by phoneLayout; bounds with equal actY
     * may change their relative order.
     */
    private void quicksort(int p, int r) {

		if (r > p) {

			int j=partition(p, r);
			quicksort(p,j-1);
			quicksort(j+1, r);
		}
	}

	private void removeBlankPage() {
		
		
		// Removes pages whose lines are all empty, or that have no lines at all.
		for (int i = 0; i < pages.size(); i++) {
            PageInfo pageInfo = pages.get(i);
            boolean isEmpty = true;
            for (ArrayList<ReportPartBound> line : pageInfo.getLines()) {
                if (line.size() > 0) {
                    isEmpty = false;
                    break;
                }
            }

            if (isEmpty) {
                pages.remove(i);
                // Steps back so the page shifted into slot i is checked too.
                i--;
            }
        }
		
	}

//------------------SWAPPING BOUNDS:
	private void swap(int low, int high) {
		
		
		
		// Exchanges two entries of the bounds list; equal indices leave it unchanged.
		ReportPartBound b=bounds.get(low);
		bounds.set(low,bounds.get(high));
		bounds.set(high,b);
	}


	/**
	 * return the maximum actual bottom values of given lineNo, fictional line index
	 */
	public int actualBottomOfLine(int lineNo) {
		// lineNo indexes the lines field built by splitIntoLines, not a page's lines, and an empty
		// line returns 0.
		ArrayList<ReportPartBound> lineBounds = lines.get(lineNo);
		int count = lineBounds.size();
		int maxVal = 0;
		if (count > 0) {
			maxVal = lineBounds.get(0).getActY() + lineBounds.get(0).getActHeight();
			ReportPartBound bound;
			int val;
			for (int i = 0; i < count; i++) {
				bound = lineBounds.get(i);
				val = bound.getActY() + bound.getActHeight();
				if (val > maxVal) {
					maxVal = val;
				}
			}
		}

		return maxVal;
	}

	/**
	 * return the maximum actual height of the elements in the line, at least 300
	 */
	public int actualHeightOfLine(ArrayList<ReportPartBound> lineBounds) {
		// The floor of 300 applies even when every bound is shorter. Example: heights 120 and 250
		// give 300, while a 450 height gives 450.
		int count = lineBounds.size();
		int maxVal = 300;
		if (count > 0) {
			ReportPartBound bound;
			int val;
			for (int i = 0; i < count; i++) {
				bound = lineBounds.get(i);
				val = bound.getActHeight();
				if (val > maxVal) {
					maxVal = val;
				}
			}
		}

		return maxVal;
	}
	
	/**
	 * return the minimum actual left values of the elements in the line
	 */
	public int actualLeftOfLine(ArrayList<ReportPartBound> lineBounds) {
		// Spanned copies are ignored, so their X cannot pull the edge left. The result is -1 when
		// the line is empty or holds only copies.
		int count = lineBounds.size();
		int minVal = -1;
		if (count > 0) {
			ReportPartBound bound;
			int val;
			for (int i = 0; i < count; i++) {
				bound = lineBounds.get(i);
				val = bound.getActX();
				if(bound.getSpannedFor() != null)
					continue;
				
				if (minVal == -1) {
					minVal = val;
				}

				if (bound.getSpannedFor() == null && val < minVal) {
					minVal = val;
				}
			}
		}

		return minVal;
	}
	
	public float actualOffsetXOfLine(ArrayList<ReportPartBound> lineBounds, PageInfo pageInfo){
		// Finds the line by indexOf, so a line not on the page gets index -1 and an offset of 0.
		int index = pageInfo.lines.indexOf(lineBounds);
		float offsetX = 0;
		//--sum of the length of the lines before the current line
		for(int k=0; k<index; k++){
			offsetX += actualWidthOfALine(pageInfo.lines.get(k));
		}
		return offsetX;
	}
	
	//--sum of the actual heights of the bounds above the given bound
	public float actualOffsetYOfBound(ArrayList<ReportPartBound> bounds, ReportPartBound bound){
		// The sum follows list order, so it is a true vertical offset only after
		// orderEachLineVeritcally has sorted the line by Y. A bound not in the list gives 0.
		int index = bounds.indexOf(bound);
		float offsetY = 0;
		for(int k=0; k<index; k++){
			offsetY += bounds.get(k).getActHeight();
		}
		return offsetY;
	}
	
	/**
	 * return the minimum actual top values of given lineNo, fictional line index
	 */
	public int actualTopOfLine(int lineNo) {
		// Empty lines report 0 rather than a sentinel.
		ArrayList<ReportPartBound> lineBounds = lines.get(lineNo);
		int count = lineBounds.size();
		int minVal = 0;
		if (count > 0) {
			minVal = lineBounds.get(0).getActY();
			ReportPartBound bound;
			int val;
			for (int i = 0; i < count; i++) {
				bound = lineBounds.get(i);
				val = bound.getActY();
				if (val < minVal) {
					minVal = val;
				}
			}
		}

		return minVal;
	}

	/**
	 * return the maximum actual width of elements in the line
	 */
	public int actualWidthOfALine(ArrayList<ReportPartBound> lineBounds) {
		// Spanned copies count toward the width like any other bound; an empty line gives 0.
		int count = lineBounds.size();
		int maxVal = 0;

		ReportPartBound bound;

		for (int i = 0; i < count; i++) {
			bound = lineBounds.get(i);
			if (maxVal < bound.getActWidth()) {
				maxVal = bound.getActWidth();
			}
		}

		return maxVal;
	}
	
	//--calculate the bottom point for fractional values
	public float bottomFractionOfALine(ArrayList<ReportPartBound> lineBounds){
		// Reads only portrait values; an empty line gives 0.
		int count = lineBounds.size();
		float maxVal = 0;
		ReportPartBound bound;

		for (int i = 0; i < count; i++) {
			bound = lineBounds.get(i);
			float val = bound.getCurY() +  bound.getCurHeight(); 
			if (maxVal < val) {
				maxVal = val;
			}
		}
		return maxVal;
	}

	/**
	 * Rescales the landscape heights of the bounds in [start, end) so they exactly fill the gap
	 * between the top of start and the top of end. Example: tops 0.2 and 0.8 leave 0.6; heights
	 * 0.2 and 0.2 sum to 0.4, so the ratio 1.5 makes each 0.3. Y values are left as they are.
	 */
	public void correctSpanningOverlapForLineLandscape(ArrayList<ReportPartBound> line, int start, int end){
		
		if(end <= start)
			return;
		
		float startYPoint = line.get(start).getCurYLandscape();
		float endYPoint = line.get(end).getCurYLandscape();
		float totalHeight = endYPoint - startYPoint;
		float totalCalculatedHeight = 0; 
		
		for(int i=start; i<end; i++){
			ReportPartBound bound = line.get(i);
			totalCalculatedHeight += bound.getCurHeightLandscape();
		}
		
		// Skips scaling when either total is zero, which also avoids a division by zero.
		if(totalHeight != 0 && totalCalculatedHeight != 0){
			float ratio = totalHeight / totalCalculatedHeight;
			for(int i=start; i<end; i++){
				ReportPartBound bound = line.get(i);
				bound.setCurHeightLandscape(bound.getCurHeightLandscape()*ratio);
			}
		}
	}

	/**
	 * The portrait twin of the landscape method: heights in [start, end) are scaled so they end at
	 * the top of bound end.
	 */
	public void correctSpanningOverlapForLinePortrait(ArrayList<ReportPartBound> line, int start, int end){
		
		if(end <= start)
			return;
		
		float startYPoint = line.get(start).getCurY();
		float endYPoint = line.get(end).getCurY();
		float totalHeight = endYPoint - startYPoint;
		float totalCalculatedHeight = 0; 
		
		for(int i=start; i<end; i++){
			ReportPartBound bound = line.get(i);
			totalCalculatedHeight += bound.getCurHeight();
		}
		
		if(totalHeight != 0 && totalCalculatedHeight != 0){
			float ratio = totalHeight / totalCalculatedHeight;
			for(int i=start; i<end; i++){
				ReportPartBound bound = line.get(i);
				bound.setCurHeight(bound.getCurHeight()*ratio);
			}
		}
		
	}

	/**
	 * Spanned copies sit in lines after their originals, so each original has already been walked
	 * when its copy is reached. A copy first pushes its original's top down to the copy's top, but
	 * only when the original is taller than the shift. The copy then takes the original's Y and
	 * height.
	 */
	public void correctSpanningOverlaps(){
		int size = pages.size();
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				int spanCount = 0;
				int start = 0;
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getSpannedFor() != null){
						//--move the top of the spanned element down to this bound
						if(bound.getSpannedFor().getCurY() < bound.getCurY()){
							float diffH = bound.getCurY() - bound.getSpannedFor().getCurY();
							if(bound.getSpannedFor().getCurHeight() > diffH){
								bound.getSpannedFor().setCurY(bound.getSpannedFor().getCurY() + diffH);
								bound.getSpannedFor().setCurHeight(bound.getSpannedFor().getCurHeight() - diffH);
							}
						}
						
						bound.setCurY(bound.getSpannedFor().getCurY());
						bound.setCurHeight(bound.getSpannedFor().getCurHeight());
						
						// The ordinary bounds since the previous copy are stretched or squeezed so
						// they end where this copy begins. Bounds after the last copy in a line
						// are not rescaled.
						if(spanCount != 0){
							correctSpanningOverlapForLinePortrait(lineBounds, start, i);
							
						}
						start = i+1;
						spanCount = 0;
						
					}else{
						spanCount++;
					}
				}
			}
		}
		
		//--landscape orientation--
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				int spanCount = 0;
				int start = 0;
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getSpannedFor() != null){
						//--move the top of the spanned element down to this bound
						if(bound.getSpannedFor().getCurYLandscape() < bound.getCurYLandscape()){
							float diffH = bound.getCurYLandscape() - bound.getSpannedFor().getCurYLandscape();
							if(bound.getSpannedFor().getCurHeightLandscape() > diffH){
								bound.getSpannedFor().setCurYLandscape(bound.getSpannedFor().getCurYLandscape() + diffH);
								bound.getSpannedFor().setCurHeightLandscape(bound.getSpannedFor().getCurHeightLandscape() - diffH);
							}
						}
						
						bound.setCurYLandscape(bound.getSpannedFor().getCurYLandscape());
						bound.setCurHeightLandscape(bound.getSpannedFor().getCurHeightLandscape());
						
						if(spanCount != 0){
							correctSpanningOverlapForLineLandscape(lineBounds, start, i);
							
						}
						start = i+1;
						spanCount = 0;

					}else{
						spanCount++;
					}
				}
			}
		}
		
	}
	
	/**
	 * Walks each line top to bottom and makes its bounds contiguous, with endY holding the
	 * previous bottom. An overlapping bound is moved down and shortened; one below a gap is moved
	 * up and lengthened. Example: with a previous bottom of 0.4, y 0.35 h 0.3 becomes y 0.4 h
	 * 0.25, and y 0.5 h 0.2 becomes y 0.4 h 0.3.
	 */
	public void correctVerticalOverlaps(){
		int size = pages.size();
		
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				// Starting at 0 pulls the first bound of each line up to the top.
				float endY = 0;
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					ReportPartBound spanned = bound.getSpannedFor();
					if(spanned != null){
						//--move the top of the spanned element below the previous bound
						if(spanned.getCurY() < endY){
							float diffH = endY - spanned.getCurY();
							if(spanned.getCurHeight() > diffH){
								spanned.setCurY(spanned.getCurY() + diffH);
								spanned.setCurHeight(spanned.getCurHeight() - diffH);
							}
						}
						
						bound.setCurY(spanned.getCurY());
						bound.setCurHeight(spanned.getCurHeight());
						
					}else{
						
						if(bound.getCurY() < endY){
							float diffH = endY - bound.getCurY();
							bound.setCurY(bound.getCurY() + diffH);
							if((bound.getCurHeight() - diffH) > 0){
								bound.setCurHeight(bound.getCurHeight() - diffH);
							}else{
								// A bound that would be left with no height keeps 0.1, so its
								// bottom can still pass the next bound's top.
								bound.setCurHeight((float) 0.1);
							}
						}else if(bound.getCurY() > endY){
							float diffH = bound.getCurY() - endY;
							bound.setCurY(bound.getCurY() - diffH);
							bound.setCurHeight(bound.getCurHeight() + diffH);
						}
					}
						
					endY = bound.getCurY() + bound.getCurHeight();
					
				}
			}
		}
		
		//--landscape orientation--
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				float endY = 0;
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					ReportPartBound spanned = bound.getSpannedFor();
					if(spanned != null){
						//--move the top of the spanned element below the previous bound
						if(spanned.getCurYLandscape() < endY){
							float diffH = endY - spanned.getCurYLandscape();
							if(spanned.getCurHeightLandscape() > diffH){
								spanned.setCurYLandscape(spanned.getCurYLandscape() + diffH);
								spanned.setCurHeightLandscape(spanned.getCurHeightLandscape() - diffH);
							}
						}
						
						bound.setCurYLandscape(spanned.getCurYLandscape());
						bound.setCurHeightLandscape(spanned.getCurHeightLandscape());
						
					}else{
						
						if(bound.getCurYLandscape() < endY){
							float diffH = endY - bound.getCurYLandscape();
							bound.setCurYLandscape(bound.getCurYLandscape() + diffH);
							if((bound.getCurHeightLandscape() - diffH) > 0){
								bound.setCurHeightLandscape(bound.getCurHeightLandscape() - diffH);
							}else{
								bound.setCurHeightLandscape((float) 0.1);
							}
						}else if(bound.getCurYLandscape() > endY){
							float diffH = bound.getCurYLandscape() - endY;
							bound.setCurYLandscape(bound.getCurYLandscape() - diffH);
							bound.setCurHeightLandscape(bound.getCurHeightLandscape() + diffH);
						}
					}
					
					endY = bound.getCurYLandscape() + bound.getCurHeightLandscape();
					
				}
			}
		}
		
	}
	
	/**
	 * define horizontal span of the bounds by analyzing the overlap of the under level bounds
	 * 
	 * This method should be invoked after the grouping the bounds into pages then lines
	 * 1)iterate each bound in the line
	 * 2)check if the overlapping width is bigger than OVERLAP_FOR_SPAN pixels
	 * 3)create and spanned bound, and add to the line(the location is set precisely)
	 */
	public void defineHorizontalSpan(){
		// Each real bound is tested against every later line on the same page, not only the next
		// one, so it can match a farther line even after skipping one in between.
		int size = pages.size();
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getSpannedFor() != null) continue;
					//--check left
					
					for(int t=j+1; t<page.lines.size(); t++){
						// An empty line yields -1 here; the test then passes, but
						// insertSpannedElementToLine adds nothing to an empty line.
						int left = actualLeftOfLine(page.lines.get(t));
						if(bound.getActX() + bound.getActWidth() > left + OVERLAP_FOR_SPAN){
							// Every matching line overwrites hSpan, so the last match decides the
							// span count.
							bound.sethSpan(t-j+1);
							
							insertSpannedElementToLine(bound, page.lines.get(t));
						}
					}
					
					
				}
			}
			
		}
	}
	
	/**
	 * define the left values and sizes of the elements
	 */
	public void defineLayout() {
		// Clearing pages makes paginateHorizontalByPixel start a fresh list. The order below
		// matters: splitting needs X order, vertical pagination needs Y order, spans need pages,
		// sizes need positions, and table trimming needs sizes.
		pages = null;

		if(isTablet){
			reorderByHorizontally();// reorder the bounds by X axes.

			splitIntoLines();// split the bounds of list into lines

			orderEachLineVeritcally();

			paginateHorizontalByPixel();// break into pages if necessary by
											// pixel

			paginateVeritcalByPixel();// break into pages if necessary by
											// pixel
			
			defineHorizontalSpan();// define span for the bound
			
			// Copies get their Y from originals, which lie in earlier lines and are positioned
			// first.
			defineXYPositions();//define the X Y positions
			
			defineSizes();
			
			removeSpacesBelowTable(portraitHeight, landscapeHeight);// remove spaces under the tables
			
			// Vertical pagination can leave pages whose lines are all empty, so they are dropped
			// last.
			removeBlankPage();
			
		}else{
			//--phone mode
			phoneLayout();
			
		}

		
	}

	/**
	 * define each bound's width and height values(percentage) 
	 */

	public void defineSizes(){
		// Each bound's width is the widest bound of its line divided by the page's total width.
		// Example: line widths 400 and 600 give 0.4 and 0.6. A page whose total width is 0
		// produces non-finite fractions.
		int size = pages.size();
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			
			/*************************************	
			 * 
			 *        SIZES & FRACTIONAL SIZES
			 *   
			 *************************************/
			
			//--define fractional sizes
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int maxWidth = actualWidthOfALine(lineBounds);
				int sizeI = lineBounds.size();
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					bound.setCurWidth((float) ((maxWidth*1.0)/totalWidthOfAPage(page)));//-fraction value
					
					// A copy adds its line's width to its original, so a bound spanning both lines
					// above reaches 0.4 + 0.6 = 1.0.
					if(bound.getSpannedFor() != null){
						bound.getSpannedFor().setCurWidth(bound.getSpannedFor().getCurWidth() + bound.getCurWidth());
					}//--fraction values
					
				}
			}
			
			// Each height runs to the next bound's top in the line, and the last bound runs to
			// 1.0. This relies on the Y values from defineXYPositions.
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				//set fractional height
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					if(i < sizeI-1){
						bound.setCurHeight(lineBounds.get(i+1).getCurY() - bound.getCurY());
						// Gaps under 0.01 are raised to 0.05, which can make a bound overlap its
						// neighbour until correctVerticalOverlaps runs.
						if(bound.getCurHeight() < 0.01){
							bound.setCurHeight((float) 0.05);
						}
					}else{//the last bound of the line
						bound.setCurHeight((float) (1.0 - bound.getCurY()));
					}
				}				
			}
			
			//--copy portrait sizes to landscape orientation
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> line = page.lines.get(j);
				int sizeI = line.size();
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = line.get(i);
					bound.setCurWidthLandscape(bound.getCurWidth());
					bound.setCurHeightLandscape(bound.getCurHeight());
				}				
			}
		}		
		
	}
	
	/**
	 * define the X Y positions
	 */
	public void defineXYPositions(){
		// Y is the actual height of the bounds above a bound divided by the line's summed height.
		// Example: heights 200, 300 and 500 give Y 0, 0.2 and 0.5. X is the width of earlier lines
		// over the page's total width, so every bound in a line shares one X.
		int size = pages.size();
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			
			/*************************************	
			 * 
			 * 				POSITIONS & FRACTIONAL POSITIONS
			 *   
			 *************************************/
			
			
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int maxHeight = totalHeightOfALine(lineBounds);
				int sizeI = lineBounds.size();
				
				//set fractional positions
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					bound.setCurY(actualOffsetYOfBound(lineBounds, bound) / maxHeight);
					bound.setCurX(actualOffsetXOfLine(lineBounds, page) / totalWidthOfAPage(page));
					
					// A copy takes its original's Y, overriding its own offset within this line.
					if(bound.getSpannedFor() != null){
						bound.setCurY(bound.getSpannedFor().getCurY());
					}
				
				}
				
			}
			
			
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				
				//copy portrait positions to landscape orientation
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					bound.setCurXLandscape(bound.getCurX());
					bound.setCurYLandscape(bound.getCurY());
				}
			}
			
		}
	}

	/**
	 * Returns the handler's own list, so changes made by the caller affect this layout.
	 */
	public ArrayList<PageInfo> getPageInfos(){
		return pages;
	}
	
	/**
	 * True as soon as a bound is not one of the three table types or a cell; an empty line gives
	 * false.
	 */
	public boolean hasCharts(ArrayList<ReportPartBound> lineBounds){
		int sizeI = lineBounds.size();
		for(int i=0; i<sizeI; i++){
			ReportPartBound bound = lineBounds.get(i);
			if(bound.getViewType() == LayoutConstants.EVTABLE || bound.getViewType() == LayoutConstants.EHTABLE
					|| bound.getViewType() == LayoutConstants.EXTABLE || 
							bound.getViewType() == LayoutConstants.ECELL){
				
			}else
				return true;
		}
		return false;
	}
	
	public boolean hasVeriticalSpannedBound(){
		// Walks the lines field from splitIntoLines rather than the paginated pages.
		for(int j=0; j<lines.size(); j++){
			ArrayList<ReportPartBound> lineBounds = lines.get(j);
			int sizeI = lineBounds.size();
			for(int i=0; i<sizeI; i++){
				ReportPartBound bound = lineBounds.get(i);
				if(bound.getvSpan() > 1)
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Merges another handler's pages into this one, placing them by comparing the top-left point
	 * of that handler's first page with each page here. This handler's pages must already exist.
	 */
	public void insertPagesFromLayout(AutoLayoutHandler layout) {
		if(layout == null || layout.getPageInfos().size() <= 0)
			return;
		int pageIndex = pages.size();
		Point refPoint = getPageTopPoint(layout.getPageInfos().get(0));
		
		for(int k=0; k<pages.size(); k++){
			Point topep = getPageTopPoint(pages.get(k));
			// A page is chosen as soon as its top lies lower than the reference top. Example: page
			// tops at y 0, 900 and 1800 with a reference of 1000 insert at index 2; with no match
			// the pages are appended.
			if(refPoint.x < topep.x && refPoint.y < topep.y){
				pageIndex = k;
				break;
			}
			
			if(refPoint.y < topep.y){
				pageIndex = k;
				break;
			}
		}
		
		if(pageIndex <= 0){
			// The page objects themselves are added, so both handlers then share them.
			pages.addAll(0, layout.getPageInfos());
		}else if(pageIndex < pages.size()){
			pages.addAll(pageIndex, layout.getPageInfos());
		}else{
			pages.addAll(layout.getPageInfos());
		}
	}
	
	//--insert the spanned element to the line bounds by Y position
	//--copy every property, but setup the spanned for the original bound
	public void insertSpannedElementToLine(ReportPartBound bound, ArrayList<ReportPartBound> lineBounds){
		// Inserts before the first bound with a greater actY, so Y order is kept and an equal actY
		// goes after the existing bound. An empty line gets nothing.
		if(lineBounds.size() == 0)
			return;
		
		boolean isInserted = false;
		
		for(int i=0; i<lineBounds.size(); i++){
			ReportPartBound boundAtPosition = lineBounds.get(i);
			if(boundAtPosition.getActY() > bound.getActY()){
				
				ReportPartBound spannedElement = new ReportPartBound(bound);
				// The link back to the original is what marks a copy; later passes skip copies or
				// mirror them from it.
				spannedElement.setSpannedFor(bound);
				
				lineBounds.add(i, spannedElement);
				isInserted = true;
				break;
			}
		}
		
		if(!isInserted){
			ReportPartBound spannedElement = new ReportPartBound(bound);
			spannedElement.setSpannedFor(bound);
			lineBounds.add(spannedElement);
		}
	}
	
	/**
	 * sort the bounds of each line by Y location 
	 */
	public void orderEachLineVeritcally() {
		// Stable bubble sort of each line by actY; only strictly larger values swap, and a pass
		// with no swap ends the sort early.
		int lineCount = lines.size();
		ArrayList<ReportPartBound> lineForSort;
		for (int i = 0; i < lineCount; i++) {
			lineForSort = lines.get(i);
			int currentItemCount = lineForSort.size();
			for (int q = 1; q < currentItemCount; q++) {
				boolean changed = false;
				for (int k = 0; k < currentItemCount - q; k++) {

					ReportPartBound b1 = lineForSort.get(k);
					ReportPartBound b2 = lineForSort.get(k + 1);
					if (b1.getActY() > b2.getActY()) {
						lineForSort.remove(k);
						lineForSort.add(k, b2);
						lineForSort.remove(k + 1);
						lineForSort.add(k + 1, b1);
						changed = true;
					}
				}
				if (!changed) {
					break;
				}
			}
		}
	}

	/**
	 * break the pages into pieces by assuming 630 pixels as the max
	 * horizontal pixel range of a page
	 */
	public void paginateHorizontalByPixel() {

		// Assigns each line to a page by its left edge, where W is WEBI_PAGE_WIDTH. The limit
		// grows by one page width per new page, however far a line jumps. Example: lefts 0, 0.8W,
		// 1.1W and 2.5W go to pages 0, 0, 1 and 2.
		PageInfo page = new PageInfo();// page index from 0
		if(pages == null){
			pages = new ArrayList<PageInfo>();
		}
		pages.add(page);// add the first page

		ArrayList<ReportPartBound> lineBounds;
		int maxPageNos = 1;
		boolean exit = false;
		
		
		for (int i = 0; i < lines.size(); i++) {
            lineBounds = lines.get(i);

            if (actualLeftOfLine(lineBounds) < maxPageNos * ReportPartBound.WEBI_CONSTANTS.WEBI_PAGE_WIDTH) {
                //line whithin the current max page range
                page.lines.add(lineBounds);
                exit = true;
            } else {

                // going to other page
                page = new PageInfo();
                pages.add(page);
                //add into the page
                page.lines.add(lineBounds);
                maxPageNos++;
            }
		}
		
		// When there are no lines, the lone empty page is removed. An empty first page left behind
		// when the first line starts past W is later dropped by removeBlankPage.
		if(!exit && page.lines.size()==0){
			pages.remove(page);
		}
	}

	/**
	 * break the pages into pieces by assuming 860 pixels as the max
	 * vertical pixel range of a page
	 */
	public void paginateVeritcalByPixel() {
		// Splits each page by height, with H as WEBI_PAGE_HEIGHT. A bound with actY of at least H
		// moves to sub page actY / H - 1, into the same line index, and bounds above H stay put.
		// Example: actY 2.3H goes to sub page 1.
		ArrayList<ArrayList<PageInfo>> subPages = new ArrayList<ArrayList<PageInfo>>();// sub pages of each page
		
		//----containers----
		ArrayList<PageInfo> pgis;
		ArrayList<ArrayList<ReportPartBound>> strips;
		ArrayList<ReportPartBound> horizontalLines;
		ReportPartBound bound;
		PageInfo pgi;
		int pages_count = pages.size();
		for (int k = 0; k < pages_count; k++) {
            PageInfo pListItem = pages.get(k);
            int line_count = pListItem.lines.size();

			pgis = new ArrayList<PageInfo>();

            // The count reads the last bound of each line, which is the lowest only because
            // orderEachLineVeritcally ran first; otherwise stripIndex could point past the sub
            // pages.
            int vTotalPageCount = verticalPageCountOfPageInfo(pListItem);

			// Each sub page gets one empty list per original line, so line index h keeps meaning
			// the same horizontal slot.
			for(int m=0; m<vTotalPageCount-1; m++){//--create empty sub pages with the same line count
				pgi = new PageInfo();
				
				pgis.add(pgi);
				for(int h=0; h<line_count; h++){
					ArrayList<ReportPartBound> horizontalLine = new ArrayList<ReportPartBound>();
					pgi.lines.add(horizontalLine);
				}
			}
			
			//--build strips from original pListItem by vertical dimension--
			for(int h=0; h<line_count; h++){
				horizontalLines = pListItem.lines.get(h);
				
				int line_size = horizontalLines.size();
				
				for(int s=0; s<line_size; s++){
					bound = horizontalLines.get(s);
					int stripIndex = (bound.getActY() / ReportPartBound.WEBI_CONSTANTS.WEBI_PAGE_HEIGHT) - 1;
					if(stripIndex < 0){
						continue;
					}
					
					pgi = pgis.get(stripIndex);
					strips =  pgi.lines;
					strips.get(h).add(bound);
				}
				
				int sizeStrip = pgis.size();
				for(int n=0; n<sizeStrip; n++){
					pgi = pgis.get(n);
					strips = pgi.lines;
					// Moved bounds are removed only after the whole line has been scanned, so the
					// loop above never sees a list that is changing.
					horizontalLines.removeAll(strips.get(h));
				}
			}
			
			subPages.add(pgis);
			
		}

        int subPagesListSize = subPages.size();
        int subPageListIndex = 0;
		boolean addedLast = false;
		// Appends sub pages round-robin: the first sub page of every original page, then the
		// second, until no list has an entry left at the current index.
		while (true) {
			addedLast = false;
			for (int i = 0; i < subPagesListSize; i++) {
				ArrayList<PageInfo> subPageList = subPages.get(i);
				if (subPageListIndex < subPageList.size()) {
					pages.add(subPageList.get(subPageListIndex));
					addedLast = true;
				}
			}
			if (!addedLast) {
				break;
			}
			subPageListIndex++;
		}
		
	}
	
	/**
	 * Phone layout. Every bound gets its own page, ordered by Y 
	 */
	public void phoneLayout(){
		//order by Y
		quicksort(0, bounds.size()-1);
		//copy to one bound per line
		pages = new ArrayList<PageInfo>();
		// Each bound becomes a one-line, one-bound page in actY order. No fractional positions or
		// sizes are set on this path, and an empty bounds list leaves pages empty.
		ArrayList<ReportPartBound> line;
		for(ReportPartBound b :bounds){
			line = new ArrayList<ReportPartBound>();
			line.add(b);
			PageInfo pi = new PageInfo();
			pi.lines.add(line);
			pages.add(pi);
		}
		
		removeBlankPage();
		
	}

	/**
	 * For tables and cells taller than their preferred height, the excess minus 0.01 is removed.
	 * The next bound in the line moves up by the same amount and grows by it, keeping its bottom.
	 * Example with portraitHeight 1000: table y 0 h 0.6 and preferred 400 give diffH 0.19, so the
	 * table becomes 0.41 and the next bound y 0.41.
	 */
	public void removeSpacesBelowTable(int portraitHeight, int landscapeHeight){
		int size = pages.size();
		
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				
				// Single-bound lines have no following bound to absorb the freed space.
				if(lineBounds.size()<=1){
					continue;
				}
				
				for(int i=0; i<sizeI; i++){
					ReportPartBound bound = lineBounds.get(i);
					if(bound.getViewType() == LayoutConstants.EVTABLE || bound.getViewType() == LayoutConstants.EHTABLE || bound.getViewType() == LayoutConstants.EXTABLE || bound.getViewType() == LayoutConstants.ECELL){
						float actH = bound.getCurHeight()*portraitHeight;
						if(actH > (bound.getPreferredHeight())){//--extra height
							float diffH = (float) ((actH - bound.getPreferredHeight()) / portraitHeight - 0.01);
							// Tables always shrink, but cells shrink only when a following bound
							// can take up the space.
							if(bound.getViewType() != LayoutConstants.ECELL)
							bound.setCurHeight(bound.getCurHeight() - diffH);
							
							if(i+1 < sizeI){
								if(bound.getViewType() == LayoutConstants.ECELL)
									bound.setCurHeight(bound.getCurHeight() - diffH);
								ReportPartBound boundNext = lineBounds.get(i+1);
								boundNext.setCurY(boundNext.getCurY()-diffH);
								boundNext.setCurHeight(boundNext.getCurHeight()+diffH);
							}
						}
					}
				}
			}
		}
		
		//--landscape
		for(int k=0; k<size; k++){
			PageInfo  page = pages.get(k);
			int sizeJ = page.lines.size();
			for(int j=0; j<sizeJ; j++){
				ArrayList<ReportPartBound> lineBounds = page.lines.get(j);
				int sizeI = lineBounds.size();
				if(lineBounds.size()>1){
					
					for(int i=0; i<sizeI; i++){
						ReportPartBound bound = lineBounds.get(i);
						
						if(bound.getViewType() == LayoutConstants.EVTABLE || bound.getViewType() == LayoutConstants.EHTABLE || 
								bound.getViewType() == LayoutConstants.EXTABLE || bound.getViewType() == LayoutConstants.ECELL){
							// In landscape a copy is redirected to its original, so the original
							// shrinks while the bound after the copy in this line moves up.
							if(bound.getSpannedFor() != null)
								bound = bound.getSpannedFor();
							float actH = bound.getCurHeightLandscape()*landscapeHeight;
							if(actH > (bound.getPreferredHeight())){//--extra height
								float diffH = (float) ((actH - bound.getPreferredHeight()) / landscapeHeight - 0.01);
								if(bound.getViewType() != LayoutConstants.ECELL)
								bound.setCurHeightLandscape(bound.getCurHeightLandscape() - diffH);
								if(i+1 < sizeI){
									if(bound.getViewType() == LayoutConstants.ECELL)
										bound.setCurHeightLandscape(bound.getCurHeightLandscape() - diffH);
									
									ReportPartBound boundNext = lineBounds.get(i+1);
									boundNext.setCurYLandscape(boundNext.getCurYLandscape()-diffH);
									boundNext.setCurHeightLandscape(boundNext.getCurHeightLandscape()+diffH);
								}
							}
						}
					}
				}
			}
		}
		
		// Overlaps are fixed before compressPages so the measured bottoms are final, and table
		// fitting runs last so its heights are not rescaled afterwards.
		correctSpanningOverlaps();
		correctVerticalOverlaps();
		compressPages();
		fitTablesToPreferredHeight(portraitHeight, landscapeHeight);
	}
	

	/**
	 * sort the bounds by X location 
	 */
	public void reorderByHorizontally() {
		// bubble sorting

		int size = bounds.size();
		// Stable in-place bubble sort of bounds by actX, with an early exit when a pass makes no
		// swap.
		for (int i = 1; i < size; i++) {
			boolean changed = false;
			for (int j = 0; j < size - i; j++) {
				ReportPartBound b1 = bounds.get(j);
				ReportPartBound b2 = bounds.get(j + 1);
				if (b1.getActX() > b2.getActX()) {
					bounds.remove(j);
					bounds.add(j, b2);
					bounds.remove(j + 1);
					bounds.add(j + 1, b1);
					changed = true;
				}
			}
			if (!changed) {
				break;
			}
		}

	}

	/**
	 * split the list horizontally into lines of list requirement for this action:
	 * it should sorted by X first, list must be sorted ascending by X Location
	 */
	public void splitIntoLines() {
		// Starts with a single line holding every bound in X order, then splits lines repeatedly,
		// appending new ones, until no appended line needs a further split. Bounds must already be
		// sorted by X.
		int index = 0;
		ReportPartBound b1;
		ArrayList<ReportPartBound> subb1;
		ArrayList<ReportPartBound> newLine = new ArrayList<ReportPartBound>(bounds);
		lines = new ArrayList<ArrayList<ReportPartBound>>();
		lines.add(newLine);
		boolean foundOverlap;

		while (true) {

			newLine = lines.get(index);// get the last line

			//loop bounds in the newLine for overlap finding
			for (int i = 0; i < newLine.size(); i++) {
				b1 = newLine.get(i);//get bound from fictional line
				foundOverlap = false;
				
				//searching for overlap for the m loop
				for (int m = i - 1; m >= 0; m--) {
					ReportPartBound b2 = newLine.get(m);
				
					// The split fires if any earlier bound ends left of this bound, even if
					// another earlier bound still covers it. Example: A x0 w300 and B x100 w50 end
					// at 300 and 150, so C at x200 starts a new line. Touching edges stay
					// together.
					if (b1.getActX() > (b2.getActX() + b2.getActWidth())) {
						foundOverlap = true;
					}
				}

				if (foundOverlap) {
					// create subline after overlap
					// find lines
					subb1 = new ArrayList<ReportPartBound>(newLine.subList(i,
							newLine.size()));

					// add copy into the list of lines
					lines.add(new ArrayList<ReportPartBound>(subb1));
					// remove the the newLine
					newLine.removeAll(subb1);
					// The new line is checked on a later pass of the outer loop, so one pass makes
					// at most one cut.
					break;
				}
			}

			index++;
			if (index >= lines.size()) {
				break;
			}
		}

	}

	//-----------------------------------------------------------------CROSS-PLATFORM SUPPORT--------------------------------

	/*************
	 * 
	 * LAYOUT IN XML
	 * <page pageNum="n">
	 *  layout XML of each bound
	 * </page>
	 *  
	 *
	 *************/
	public String toLayoutXML(){
		// Pages are numbered from 0, and bounds are written in page, line, then line order with no
		// line elements. When pages is null, only the prologue is returned.
		StringBuilder layoutXML = new StringBuilder();
		//XML prologue
		layoutXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		PageInfo pageInfo;
		ArrayList<ReportPartBound> line;
		
		if(pages != null){
			int pageSize = pages.size();

            for (int k = 0; k < pageSize; k++) {
                pageInfo = pages.get(k);

                layoutXML.append("<page ");
                layoutXML.append("pageNum=\"" + Integer.toString(k) + "\"");
                layoutXML.append(">");

                //line			
                int lineSize = pageInfo.lines.size();
                for (int i = 0; i < lineSize; i++) {
                    line = pageInfo.lines.get(i);
                    int boundSize = line.size();

                    for (int j = 0; j < boundSize; j++) {
                        ReportPartBound bound = line.get(j);
                        layoutXML.append(bound.toLayoutXML());
                    }
                }

                layoutXML.append("<");
                layoutXML.append("/");
                layoutXML.append("page");
                layoutXML.append(">");
            }

		}
		
		return layoutXML.toString();
	}
	
	//--return the sum of the widest bound of each line
	public int totalWidthOfAPage(PageInfo pageInfo){
		// The page width is the sum of the widest bound in each line, and empty lines add 0. It is
		// the denominator for the X and width fractions.
		int lineSize = pageInfo.lines.size();
		int res = 0;
		ArrayList<ReportPartBound> horizontalLine;
		
		for(int k=0; k<lineSize; k++){
			int maxWidth = 0;
			horizontalLine = pageInfo.lines.get(k);
			int boundSize = horizontalLine.size();
			for(int n=0; n<boundSize; n++){
				ReportPartBound b = horizontalLine.get(n);
				if(maxWidth < b.getActWidth())
					maxWidth = b.getActWidth();
			}
			res += maxWidth;
		}
		
		
		return res;
	}
	
	//--return page count 
	//--assume the vertical space of a page is 860 pixels
	public int verticalPageCountOfPageInfo(PageInfo page){
		// Integer division yields the vertical page index. Example: actY 2.3H gives 2 + 1 = 3
		// pages. The result is never below 1.
		int lineSize = page.lines.size();
		int res = 1;
		ArrayList<ReportPartBound> horizontalLine;
		
		for(int k=0; k<lineSize; k++){
			horizontalLine = page.lines.get(k);
			int boundSize = horizontalLine.size();
			if(boundSize > 0){
                ReportPartBound b = horizontalLine.get(boundSize-1);
				if(res < ((b.getActY() / ReportPartBound.WEBI_CONSTANTS.WEBI_PAGE_HEIGHT) + 1))
					res = (b.getActY() / ReportPartBound.WEBI_CONSTANTS.WEBI_PAGE_HEIGHT) + 1;
			}
		}
		
		return res;
	}
	
	/**
	 * Sums the heights within each line, not the widest bound, and keeps the largest line total.
	 */
	public int totalHeightOfAPage(PageInfo pageInfo){
		int lineSize = pageInfo.lines.size();
		int res = 0;
		for(int n=0; n<lineSize; n++){
			int horizontalLineHeight = 0;
			ArrayList<ReportPartBound> horizontalLine = pageInfo.lines.get(n);
			int boundSize = horizontalLine.size();
			for(int k=0; k<boundSize; k++){
				ReportPartBound b = horizontalLine.get(k);
				horizontalLineHeight += b.getActHeight();  
			}
			
			if(res < horizontalLineHeight) res = horizontalLineHeight;
		}
		return res;
	}
	
	/**
	 * Adds the portrait fractional heights of every bound in the line, spanned copies included.
	 */
	public float totalHeightFractionOfALine(ArrayList<ReportPartBound> line){
		int boundSize = line.size();
		float maxHeight = 0;
		for(int k=0; k<boundSize; k++){
			ReportPartBound b = line.get(k);
			maxHeight += b.getCurHeight();
		}
		return maxHeight;
	}
	
	/**
	 * Spanned copies count here, so they take a share of the line's height in defineXYPositions.
	 */
	public int totalHeightOfALine(ArrayList<ReportPartBound> line){
		int boundSize = line.size();
		int maxHeight = 0;
		for(int k=0; k<boundSize; k++){
			ReportPartBound b = line.get(k);
			maxHeight += b.getActHeight();
		}
		return maxHeight;
	}

}
