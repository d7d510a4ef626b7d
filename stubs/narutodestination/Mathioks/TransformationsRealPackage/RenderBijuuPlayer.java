// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderBijuuPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderBijuuPlayer extends RenderBijuuBase { }
