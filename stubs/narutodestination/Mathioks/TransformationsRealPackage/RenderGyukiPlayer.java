// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderGyukiPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

public class RenderGyukiPlayer extends RenderBijuuBase { }
