// A point of an obj3d: model coordinates, where it lands on screen, its depth and its texture
// coordinates.
public class point3d {
 int localX,localY,localZ;
 int x2d,y2d,z3d; // z3d: distance from the eye, smaller is nearer
 /**
  * Both stay 0 until setTexCords is called.
  */
 int tx,ty;
 double nx,ny,nz; // normal, from the triangles that use the point

 public point3d(int x,int y,int z) {localX=x;localY=y;localZ=z;}

 public void setTexCords(int x,int y) {tx=x;ty=y;}
}
