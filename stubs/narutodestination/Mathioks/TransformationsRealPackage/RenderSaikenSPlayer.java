// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderSaikenSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderSaikenSPlayer extends RenderBijuuBase { }
