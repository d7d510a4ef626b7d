// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderKokuoFPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderKokuoFPlayer extends RenderBijuuBase { }
