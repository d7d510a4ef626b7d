// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderSaikenFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderSaikenFPlayer extends RenderBijuuBase { }
