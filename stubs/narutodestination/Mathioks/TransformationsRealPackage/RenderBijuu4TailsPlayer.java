// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderBijuu4TailsPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderBijuu4TailsPlayer extends RenderBijuuBase { }
