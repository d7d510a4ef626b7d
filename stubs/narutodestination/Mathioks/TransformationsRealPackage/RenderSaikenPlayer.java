// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderSaikenPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderSaikenPlayer extends RenderBijuuBase { }
