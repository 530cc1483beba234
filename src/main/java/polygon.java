// A triangle of an obj3d: three of its points, its colour and its normal.
public class polygon {
 /**
  * The corners are the obj3d's own point objects, shared between its triangles.
  */
 point3d p1,p2,p3;
 int r,g,b;
 double nx,ny,nz;

 public polygon(point3d q1,point3d q2,point3d q3,int r,int g,int b)
 {p1=q1;p2=q2;p3=q3;this.r=r;this.g=g;this.b=b;}
}
