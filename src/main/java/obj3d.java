// A model: points and triangles, turned about its own origin, placed at its position and projected
// into the 330x141 field.
public class obj3d {
 point3d point[];
 polygon poly[];
 int numPoints,numPolys;
 int xDeg,yDeg,zDeg;
 int xPos,yPos,zPos;

 public obj3d(int x,int y,int z,int maxPoints,int maxPolys)
 {
  xPos=x;yPos=y;zPos=z;
  point=new point3d[maxPoints];
  poly=new polygon[maxPolys];
 }

 /**
  * Call at most maxPoints times. Points are numbered from 0 in call order.
  */
 public void aLPt(int x,int y,int z) {point[numPoints++]=new point3d(x,y,z);}

 /**
  * a, b and c index points already added. The corner order decides which side the normal faces.
  */
 public void aLP(int a,int b,int c,int r,int g,int bl)
 {poly[numPolys++]=new polygon(point[a],point[b],point[c],r,g,bl);}

 // Each triangle's normal from its corners, each point's as the sum of its triangles' normals.
 public void setGNors()
 {
  int i;
  double ax,ay,az,bx,by,bz,l;
  for (i=0;i<numPoints;i++) {point[i].nx=0;point[i].ny=0;point[i].nz=0;}
  for (i=0;i<numPolys;i++)
  {
   polygon p=poly[i];
   ax=p.p2.localX-p.p1.localX;ay=p.p2.localY-p.p1.localY;az=p.p2.localZ-p.p1.localZ;
   bx=p.p3.localX-p.p1.localX;by=p.p3.localY-p.p1.localY;bz=p.p3.localZ-p.p1.localZ;
   // This is the cross product (p2-p1)x(p3-p1), so swapping two corners flips it.
   p.nx=ay*bz-az*by;p.ny=az*bx-ax*bz;p.nz=ax*by-ay*bx;
   l=Math.sqrt(p.nx*p.nx+p.ny*p.ny+p.nz*p.nz);
   // A zero-area triangle keeps a zero normal and adds nothing to its points.
   if (l>0) {p.nx/=l;p.ny/=l;p.nz/=l;}
   for (point3d q:new point3d[]{p.p1,p.p2,p.p3}) {q.nx+=p.nx;q.ny+=p.ny;q.nz+=p.nz;}
  }
  for (i=0;i<numPoints;i++)
  {
   point3d q=point[i];
   l=Math.sqrt(q.nx*q.nx+q.ny*q.ny+q.nz*q.nz);
   if (l>0) {q.nx/=l;q.ny/=l;q.nz/=l;}
  }
 }

 // Adds the angles, turns every point by x, then y, then z, places it and projects it. The eye
 // sits 1024 behind the origin and the scale is 2048/depth, so a point at z 1024 keeps its size.
 // Screen x and y fall as x and y grow; local (0,0) at rest lands on the field's centre (165,70).
 public void loRotate(int dx,int dy,int dz,SinCos sc)
 {
  int i;
  double x,y,z,t;
  // Adding 360 keeps each index in 0..359 for steps down to -360, for example 10-20+360=350.
  xDeg=(xDeg+dx+360)%360;yDeg=(yDeg+dy+360)%360;zDeg=(zDeg+dz+360)%360;
  for (i=0;i<numPoints;i++)
  {
   point3d p=point[i];
   y=p.localY*sc.c[xDeg]-p.localZ*sc.s[xDeg];
   z=p.localY*sc.s[xDeg]+p.localZ*sc.c[xDeg];
   x=p.localX*sc.c[yDeg]+z*sc.s[yDeg];
   z=z*sc.c[yDeg]-p.localX*sc.s[yDeg];
   t=x*sc.c[zDeg]-y*sc.s[zDeg];
   y=x*sc.s[zDeg]+y*sc.c[zDeg];
   // Depth must stay above 0 for the projection. At rest, local x 100 lands at screen x
   // 165-200=-35.
   z+=zPos+1024;
   p.x2d=165-(int)Math.round((t+xPos)*2048/z);
   p.y2d=70-(int)Math.round((y+yPos)*2048/z);
   p.z3d=(int)z;
  }
 }

 public void tlate(int dx,int dy,int dz) {xPos+=dx;yPos+=dy;zPos+=dz;}
}
