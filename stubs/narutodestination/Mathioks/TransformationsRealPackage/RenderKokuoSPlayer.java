// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderKokuoSPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderKokuoSPlayer extends RenderBijuuBase { }
