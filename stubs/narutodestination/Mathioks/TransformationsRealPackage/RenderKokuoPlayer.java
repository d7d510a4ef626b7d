// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderKokuoPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderKokuoPlayer extends RenderBijuuBase { }
