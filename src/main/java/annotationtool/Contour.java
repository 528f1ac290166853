package annotationtool;

import java.awt.Polygon;

/**
 * A simple class that extends Polygon and includes a perimeter computer
 */
public class Contour extends Polygon
{
    
	/**
	 * Sum of the segments from point 0 to point n-1, kept up to date on every edit. It excludes
	 * the closing edge, which perimeter() adds.
	 */
	private double openPerimeter = 0;
	
	/**
	 * Empties the contour; the perimeter restarts at 0 with it.
	 */
	@Override
	public void reset()
	{
            super.reset();
            openPerimeter = 0;
	}

	/**
	 * Append a point to the polygonal contour
	 * @param x
	 * @param y
	 */
	public void addPointAtEnd(int x, int y)
	{
            addPoint(x, y);
            // For the first point, distance(0, -1) is out of range and returns 0, so nothing is
            // added.
            openPerimeter += distance(npoints-1, npoints-2);
	}
        
	
	/**
	 * Change the position of the specified point
	 * @param index The ID of the point to change (0...(N-1))
	 * @param pt The new position of the point
	 */
	public void changePoint(int index, java.awt.Point pt)
	{
            // Out-of-range indices are ignored. At either end the missing neighbour contributes 0,
            // so only one segment is updated.
            if (index < npoints && index >= 0)
            {
                // Remove previous distances
                openPerimeter -= distance(index, index-1);
                openPerimeter -= distance(index, index+1);
                // Change point
                xpoints[index] = pt.x;
                ypoints[index] = pt.y;
                // Add new distances
                openPerimeter += distance(index, index-1);
                openPerimeter += distance(index, index+1);
                // The cached bounds no longer hold for the moved point.
                invalidate();
            }
	}
        
        /**
         * Replaces the two segments touching index with one segment joining its neighbours. At
         * index 0, the terms with -1 are 0, so only the 0–1 segment is subtracted.
         */
        public void removePoint(int index)
        {
            // Remove previous distances, remove point, add new distance
            openPerimeter -= distance(index-1, index);
            openPerimeter -= distance(index, index+1);
            openPerimeter += distance(index-1, index+1);
            
            // Copy all other points down the list
            for (int i=index; i<npoints-1; i++)
            {
                xpoints[i] = xpoints[i+1];
                ypoints[i] = ypoints[i+1];
            }
            // We've lost a vertex
            npoints--;
            invalidate();
        }
	
        // Removes duplicate points from a contour
        public void removeDuplicates()
        {
            // Loop through points and remove duplicates
            for (int i=0; i<npoints-1; i++)
            {
                if (i<=npoints-1)
                {
                    if (xpoints[i]==xpoints[i+1] && ypoints[i]==ypoints[i+1])
                    {
                        // Later points shift down one place into slot i, which is checked again.
                        removePoint(i--);
                    }
                }
            }
        }
	
	/**
	 * Gets the specified point.  If the index is >= NumberOfPoints, returns
	 * point 0.  If index < 0, returns the last point.
	 * @param index The index of the point to return
	 * @return The specified point
	 */
	public java.awt.Point getPoint(int index)
	{
            int p = index;
            // Wrap indices
            if (p>=npoints)
                p = 0;
            else if (p<0)
                p = npoints-1;
            return new java.awt.Point(xpoints[p], ypoints[p]);
	}
	
        public int getNumPoints()
        {
            return npoints;
        }
        
	// Returns the distance between two vertices
	public double distance(int index1, int index2)
	{
            // Out-of-range indices give 0; the perimeter bookkeeping relies on this for the end
            // points.
            double dist = 0;
            // Check indices are okay
            if (index1>=0 && index1 < npoints &&
                index2>=0 && index2 < npoints)
            {
                // Calculate the distance
                double xDiff = xpoints[index1]-xpoints[index2];
                double yDiff = ypoints[index1]-ypoints[index2];
                dist = Math.sqrt(xDiff*xDiff+yDiff*yDiff);
            }
            return dist;
	}
        
	public double perimeter()
	{
            // Adds the closing edge. For a 10-pixel square, 30 open plus 10 closing gives 40.
            return openPerimeter + distance(npoints-1, 0);
	}
        
	public double avgDist()
	{
            // With no points this is 0.0/0, which is NaN.
            return perimeter() / npoints;
	}
}
